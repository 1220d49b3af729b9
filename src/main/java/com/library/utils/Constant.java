package com.library.utils;

import com.bradatra.secondscreen.Cons;

/**
 * The library classes' texts and endpoints. The endpoints are built from the same base address
 * as Cons', as BASE_URL + "/api/" + field name + "?" + placeholders.
 */
public class Constant {
	private static final String API = Cons.BASE_URL + "/api/";

	/** Drawer entries: indexes 0..3 open profile, QR inbox, contact and about. */
	public static final String[] HOME_MENU = { "MY PROFILE", "INBOX QR CODE", "CONTACT", "ABOUT US" };

	public static final String UNKNOWN_MESSAGE = "Terjadi kesalahan, silakan coba lagi";
	public static final String UNKNOWN_MESSAGE2 = "Konten tidak dikenal";
	public static final String USER_WAIT = "Mohon tunggu...";
	public static final String APP_SETUP = "Menyiapkan aplikasi...";
	public static final String RESEND_PASSWORD = "Kode verifikasi telah dikirim ulang ke [number]";
	/** Title prefix of an uploaded file; callers cut it with substring(9). */
	public static final String FileUGC = "File UGC ";
	public static final String RETURN_OTHER = "unk";

	public static final String GET_POLL_API = API + "GET_POLL_API?poll_id=[poll_id]&uid=[uid]";
	public static final String POST_POLL_API = API + "POST_POLL_API?";
	public static final String SEQ_QUIZ_API = API + "SEQ_QUIZ_API?quiz_id=[quiz_id]&uid=[uid]";
}
