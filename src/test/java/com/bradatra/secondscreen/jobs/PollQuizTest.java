/*
 * Robolectric tests that open poll and quiz screens with the intent the router builds, then drive
 * votes, an SMS vote, comments and quiz answers, checking both the screen and the server's state.
 * Vote totals are read back from GET_POLL_API, and posted quiz results come from
 * TestServer.quizAnswers. Each test registers its own user id, so per-user server state such as
 * vote_by_me and posted answers stays apart across tests that share one server. Two tests control
 * AsyncTask execution directly: one holds the result screen's fetches, the other queues a marker
 * task behind the quiz's posts. One helper sends all HTTP through a local socket that answers 502.
 */
package com.bradatra.secondscreen.jobs;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bradatra.secondscreen.Cons;
import com.bradatra.secondscreen.TestServer;
import com.bradatra.secondscreen.activities.WriteTimelinePolling;
import com.bradatra.secondscreen.activities.polling.PollingActivity;
import com.bradatra.secondscreen.activities.polling.PollingCommentActivity;
import com.bradatra.secondscreen.activities.polling.PollingResultActivity;
import com.bradatra.secondscreen.activities.quiz.QuizActivity;
import com.bradatra.secondscreen.mnctv.R;
import com.bradatra.secondscreen.model.Content;
import com.library.utils.Constant;
import com.utils.HttpUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/**
 * Polls (component type 4: vote, results, comments) and quizzes (type 5), from the screens the
 * router opens, against the stand-in server. Poll 204 is voted over HTTP, once per user, with
 * results after the own vote; poll 212 is voted by SMS, unlimited, with results always shown.
 */
@RunWith(RobolectricTestRunner.class)
public class PollQuizTest {

	@BeforeClass
	public static void startServer() {
		// One server for the class; every test's requests and its recorded quiz answers live in
		// it.
		TestServer.start();
	}

	@Test
	public void voteIsCountedAndResultsShowIt() throws Exception {
		// A user id unique to this test, so the once-per-user vote is not already spent by another
		// test.
		TestServer.registeredUser("1701");
		// Option 1's count before voting; the click below is on row 1, so this total must grow by
		// exactly one.
		int before = serverTotal("204", 1);
		PollingActivity poll = open(PollingActivity.class, "204", "Polling Minggu Ini", "4");
		ViewGroup rows = pollRows(poll);
		assertEquals("Siapa pemain terbaik minggu ini?", ((TextView) poll.findViewById(R.id.description)).getText().toString());
		// Results stay hidden until this user has voted.
		assertEquals(View.GONE, poll.findViewById(R.id.resultLayout).getVisibility());

		rows.getChildAt(1).findViewById(R.id.btnVote).performClick();
		Dialog popup = latestDialogShowing(R.id.messagePopUp);
		assertEquals("Terima kasih, suara Anda telah kami terima", text(popup, R.id.messagePopUp));
		// Dismissing the thank-you popup is what lets the screen close the poll.
		popup.findViewById(R.id.buttonOne).performClick();
		// A once-only poll takes no second vote; its results open after the own vote.
		final ViewGroup frame = (ViewGroup) poll.findViewById(R.id.content_frame);
		// Waits until row 1's vote button is INVISIBLE, which marks the poll as closed to this
		// user.
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) frame.getChildAt(0)).getChildAt(1).findViewById(R.id.btnVote).getVisibility() == View.INVISIBLE;
			}
		}));
		assertEquals("Anda sudah memberikan suara", ShadowToast.getTextOfLatestToast());
		// The server counted exactly one vote.
		assertEquals(before + 1, serverTotal("204", 1));

		poll.findViewById(R.id.resultLayout).performClick();
		PollingResultActivity result = Robolectric.buildActivity(PollingResultActivity.class, shadowOf(poll).getNextStartedActivity()).setup().get();
		ViewGroup results = pollRows(result);
		// The sum over options 0 to 2 is the denominator of the shown percentage.
		int total = serverTotal("204", 0) + serverTotal("204", 1) + serverTotal("204", 2);
		ViewGroup sari = (ViewGroup) results.getChildAt(1);
		assertEquals("Sari", ((TextView) sari.getChildAt(1)).getText().toString());
		// The row's third child holds a group whose first text shows the percentage with a
		// trailing %.
		String percent = ((TextView) ((ViewGroup) ((ViewGroup) sari.getChildAt(2)).getChildAt(1)).getChildAt(0)).getText().toString();
		// For example, 4 earlier votes for option 1 make 5, and with 15 votes in all the row must
		// show about 33.3, within 0.1.
		assertEquals(100f * (before + 1) / total, Float.parseFloat(percent.replace("%", "")), 0.1f);

		// Coming back later, the server's vote_by_me keeps the poll closed to this user.
		PollingActivity again = open(PollingActivity.class, "204", "Polling Minggu Ini", "4");
		// A fresh screen reads vote_by_me from the server: the vote button is hidden and the
		// results link shows.
		assertEquals(View.INVISIBLE, pollRows(again).getChildAt(0).findViewById(R.id.btnVote).getVisibility());
		assertEquals(View.VISIBLE, again.findViewById(R.id.resultLayout).getVisibility());

		// The user opens the results and leaves the screen before they arrive, then comes back.
		again.findViewById(R.id.resultLayout).performClick();
		final List<Runnable> held = new ArrayList<Runnable>();
		// Every AsyncTask started while the result screen is set up is stored here instead of run.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable fetch) {
				held.add(fetch);
			}
		});
		ActivityController<PollingResultActivity> left = Robolectric.buildActivity(PollingResultActivity.class, shadowOf(again).getNextStartedActivity()).setup();
		// Reset right after setup, so only the result screen's own fetches are held and later
		// tasks run normally.
		ShadowPausedAsyncTask.overrideExecutor(null);
		// Saving state and stopping puts the screen in the background before its data arrives.
		left.pause().saveInstanceState(new Bundle()).stop();
		for (Runnable fetch : held) {
			Thread worker = new Thread(fetch);
			// Each held fetch runs on its own thread and join waits for it, so its background work
			// is finished before the main looper is idled.
			worker.start();
			worker.join();
		}
		// Delivers the fetches' posted results to the stopped activity.
		ShadowLooper.idleMainLooper();
		left.start().resume();
		// Row 1 shows the option's name, so results delivered while the screen was stopped still
		// appear.
		assertEquals("Sari", ((TextView) ((ViewGroup) pollRows(left.get()).getChildAt(1)).getChildAt(1)).getText().toString());
	}

	@Test
	public void smsVoteSendsTheOptionKeywordToTheShortCode() throws Exception {
		TestServer.registeredUser("1702");
		PollingActivity poll = open(PollingActivity.class, "212", "Dukungan SMS", "4");
		ViewGroup rows = pollRows(poll);
		// This poll shows its results before any vote.
		assertEquals(View.VISIBLE, poll.findViewById(R.id.resultLayout).getVisibility());
		rows.getChildAt(1).findViewById(R.id.btnVote).performClick();

		// The disclaimer is recognised by its second button, which the vote-confirmation popup of
		// the HTTP poll lacks.
		Dialog disclaimer = latestDialogShowing(R.id.buttonTwo);
		assertEquals(poll.getString(R.string.polling_disclaimer), text(disclaimer, R.id.messagePopUp));
		// The second button accepts the disclaimer and sends the SMS, which ShadowSmsManager
		// records.
		disclaimer.findViewById(R.id.buttonTwo).performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("9191", sms.getDestinationAddress());
		assertEquals("DUKUNG BIRU", sms.getText());
		// An unlimited poll stays open for another vote.
		TestServer.idleFor(200);
		assertEquals(View.VISIBLE, pollRows(poll).getChildAt(1).findViewById(R.id.btnVote).getVisibility());

		// Turning the phone rebuilds the screen, and the poll shows again.
		ActivityController<PollingActivity> turned = Robolectric.buildActivity(PollingActivity.class, poll.getIntent()).setup();
		pollRows(turned.get());
		turned.recreate();
		assertEquals(View.VISIBLE, pollRows(turned.get()).getChildAt(1).findViewById(R.id.btnVote).getVisibility());
	}

	@Test
	public void voteWithNoServerReplyShowsTheUnknownReplyMessage() throws Exception {
		TestServer.registeredUser("1703");
		PollingActivity poll = open(PollingActivity.class, "204", "Polling Minggu Ini", "4");
		final View vote = pollRows(poll).getChildAt(0).findViewById(R.id.btnVote);
		// The click and the wait for the popup both run inside the gateway call, so the
		// asynchronous vote request is made while the proxy is still in place.
		Dialog popup = throughBrokenGateway(new Callable<Dialog>() {
			public Dialog call() throws Exception {
				vote.performClick();
				return latestDialogShowing(R.id.messagePopUp);
			}
		});
		assertEquals(Constant.UNKNOWN_MESSAGE, text(popup, R.id.messagePopUp));
		// After OK, the poll stays open for a new try and its results stay hidden.
		popup.findViewById(R.id.buttonOne).performClick();
		// Runs whatever the OK click posted to the main looper before the poll's state is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, pollRows(poll).getChildAt(0).findViewById(R.id.btnVote).getVisibility());
		assertEquals(View.GONE, poll.findViewById(R.id.resultLayout).getVisibility());
	}

	@Test
	public void pollCommentIsPostedAndListed() throws Exception {
		TestServer.registeredUser("1704");
		PollingActivity poll = open(PollingActivity.class, "204", "Polling Minggu Ini", "4");
		ViewGroup rows = pollRows(poll);
		// Comments are written only after a vote.
		poll.findViewById(R.id.commentLayout).performClick();
		// The comment screen is built from the intent the poll screen started.
		PollingCommentActivity before = Robolectric.buildActivity(PollingCommentActivity.class, shadowOf(poll).getNextStartedActivity()).setup().get();
		((View) before.findViewById(R.id.postTag).getParent()).performClick();
		assertEquals(before.getString(R.string.polling_before_vote), ShadowToast.getTextOfLatestToast());

		// Voting for option 2 unlocks comments for this user.
		rows.getChildAt(2).findViewById(R.id.btnVote).performClick();
		latestDialogShowing(R.id.messagePopUp).findViewById(R.id.buttonOne).performClick();
		poll.findViewById(R.id.commentLayout).performClick();
		ActivityController<PollingCommentActivity> screen = Robolectric.buildActivity(PollingCommentActivity.class, shadowOf(poll).getNextStartedActivity()).setup();
		final PollingCommentActivity comments = screen.get();
		final ListView list = (ListView) comments.findViewById(R.id.programListView);
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		}));
		((View) comments.findViewById(R.id.postTag).getParent()).performClick();
		// Paused as the write screen covers it; the later resume triggers the reload.
		screen.pause();
		final WriteTimelinePolling write = Robolectric.buildActivity(WriteTimelinePolling.class, shadowOf(comments).getNextStartedActivity()).setup().get();
		((EditText) write.findViewById(R.id.editTextTimeLine)).setText("Joko layak menang");
		((View) write.findViewById(R.id.postTag).getParent()).performClick();
		// The write screen finishes only after its post has completed.
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return write.isFinishing();
			}
		}));
		assertEquals("Komentar Anda telah terkirim", ShadowToast.getTextOfLatestToast());

		// Back on the comment list, the reload shows the new comment.
		screen.resume();
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					Object item = list.getAdapter().getItem(i);
					// Only Content items carry comment text; other items in the list are skipped.
					if (item instanceof Content && "Joko layak menang".equals(((Content) item).getText())) {
						return true;
					}
				}
				return false;
			}
		}));
	}

	@Test
	public void quizIsAnsweredThroughToItsPostedResult() throws Exception {
		TestServer.registeredUser("1705");
		final QuizActivity quiz = open(QuizActivity.class, "205", "Kuis Malam Ini", "5");
		// Turning the phone rebuilds the screen, which starts the quiz again at its first question.
		final ActivityController<QuizActivity> turned = Robolectric.buildActivity(QuizActivity.class, quiz.getIntent()).setup();
		Callable<Boolean> firstQuestionShown = new Callable<Boolean>() {
			public Boolean call() {
				return turned.get().findViewById(12) != null;
			}
		};
		assertTrue(TestServer.waitUntil(firstQuestionShown));
		turned.recreate();
		// After the rebuild the first question shows again.
		assertTrue(TestServer.waitUntil(firstQuestionShown));
		// The title shows each question in turn and then the result.
		final TextView title = (TextView) quiz.findViewById(R.id.title);
		// One answer per question: Jakarta (right), 54 (wrong), Semeru (right).
		String[] questions = { "Ibu kota Indonesia adalah?", "Berapa hasil 7 x 8?", "Gunung tertinggi di Pulau Jawa adalah?" };
		// The id of the answer view to tap for each question, in order.
		int[] choices = { 12, 21, 31 };
		for (int i = 0; i < 3; i++) {
			final String question = questions[i];
			// Waiting for the question's text first keeps the tap from landing on the previous
			// question's view.
			assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return question.equals(title.getText().toString());
				}
			}));
			final int choice = choices[i];
			assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
				public Boolean call() {
					return quiz.findViewById(choice) != null;
				}
			}));
			quiz.findViewById(choice).performClick();
		}
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return title.getText().toString().startsWith("Hasil kuis Kuis Malam Ini");
			}
		}));
		assertTrue(title.getText().toString().contains("Jawaban benar: 2\nJawaban salah: 1"));
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.layoutEnd).getVisibility());
		Map<String, String> posted = null;
		// TestServer.start() returns the running server; the last post from this user is kept.
		for (Map<String, String> answer : TestServer.start().quizAnswers()) {
			if (answer.get("uid").equals("1705")) {
				posted = answer;
			}
		}
		assertEquals("205", posted.get("qid"));
		// One digit per question in order: 1 for right, 0 for wrong, so right, wrong, right gives
		// 101.
		assertEquals("101", posted.get("answers"));
		// The chosen ids, each followed by a bar.
		assertEquals("12|21|31|", posted.get("choices"));
		assertEquals("1", posted.get("score"));
	}

	@Test
	public void quizWithNoQuestionsPostsItsResultOnce() throws Exception {
		TestServer.registeredUser("1706");
		// A quiz with no questions goes straight to its result.
		final QuizActivity quiz = open(QuizActivity.class, "206", "Kuis Kosong", "5");
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) quiz.findViewById(R.id.title)).getText().toString().startsWith("Hasil kuis Kuis Kosong");
			}
		}));
		// Tasks run one after another, so once this one has run every post of the quiz has been sent.
		FutureTask<Void> after = new FutureTask<Void>(new Runnable() {
			public void run() {
			}
		}, null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		// get() blocks until the marker task has run on the serial executor.
		after.get();
		int posts = 0;
		for (Map<String, String> answer : TestServer.start().quizAnswers()) {
			if (answer.get("uid").equals("1706")) {
				posts++;
			}
		}
		// Exactly one post: neither none nor a duplicate.
		assertEquals(1, posts);
	}

	/** The screen as the router opens it for a component of the given type. */
	private static <T extends Activity> T open(Class<T> screen, String id, String name, String type) {
		Bundle data = new Bundle();
		// The component JSON is built by concatenation, so id, name and type must not contain
		// quotes.
		data.putString("component", "{\"id\":\"" + id + "\",\"name\":\"" + name + "\",\"type\":\"" + type + "\"}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("data", data).putExtra("parent_program", "Kuis Pintar");
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The option rows of the poll fragment, once it is in content_frame. */
	private static ViewGroup pollRows(final Activity screen) throws Exception {
		// The poll fragment is added asynchronously; this waits until content_frame holds a view
		// that has children, and returns that view.
		final ViewGroup frame = (ViewGroup) screen.findViewById(R.id.content_frame);
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				return frame.getChildCount() > 0 && ((ViewGroup) frame.getChildAt(0)).getChildCount() > 0;
			}
		}));
		return (ViewGroup) frame.getChildAt(0);
	}

	private static Dialog latestDialogShowing(final int viewId) throws Exception {
		assertTrue(TestServer.waitUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The view id tells which dialog is meant; the latest dialog must be showing and
				// contain it.
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d.isShowing() && d.findViewById(viewId) != null;
			}
		}));
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** The server's vote count of the poll's option at the index. */
	private static int serverTotal(String pollId, int option) throws Exception {
		// An empty uid asks for the poll's totals without tying the reply to any user.
		String reply = HttpUtils.getWebContent(Cons.GET_POLL_API.replace("[poll_id]", pollId).replace("[uid]", ""));
		JSONArray options = new JSONObject(reply).getJSONObject("data").getJSONObject("questions").getJSONArray("options");
		// total_polling is read as a string and parsed to an int.
		return Integer.parseInt(options.getJSONObject(option).getString("total_polling"));
	}

	/** Runs the action while every HTTP request meets a gateway that answers 502, as on a broken network. */
	private static <T> T throughBrokenGateway(Callable<T> action) throws Exception {
		// Port 0 takes any free port, with a backlog of 50, on loopback only.
		final ServerSocket gateway = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		new Thread() {
			public void run() {
				try {
					while (true) {
						// The loop ends when close() makes accept throw, and that exception is
						// swallowed.
						Socket s = gateway.accept();
						OutputStream out = s.getOutputStream();
						// Each connection gets a 502 with an empty body and is then closed,
						// without reading the request.
						out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("US-ASCII"));
						out.flush();
						s.close();
					}
				} catch (IOException e) {
				}
			}
		}.start();
		final Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(InetAddress.getLoopbackAddress(), gateway.getLocalPort()));
		ProxySelector direct = ProxySelector.getDefault();
		// Every URI is sent to the gateway as an HTTP proxy, so each HttpURLConnection request
		// receives the 502.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return Collections.singletonList(proxy);
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			return action.call();
		} finally {
			// The previous selector is restored even when the action throws; closing the socket
			// also stops the accept thread.
			ProxySelector.setDefault(direct);
			gateway.close();
		}
	}
}
