/*
 * Bag of public widget, dialog and bitmap references that an adapter keeps on a row view's tag, so
 * that later binds can skip view lookups. The class sets no field itself. UGCCommentAdapter fills
 * view_1 to view_3 and square_view for each row, and its background task keeps its progress dialog
 * in prodialog.
 */
package com.bradatra.secondscreen.model;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatra.secondscreen.view.BoxImageView;
import com.bradatra.secondscreen.view.ImageWebView;
import com.bradatra.secondscreen.view.RoundedImageView;
import com.bradatra.secondscreen.view.SquareImageView;

public class Holder {
	public TextView view_1a, view_2a;
	/**
	 * In the comment rows, view_1 to view_3 are the name, the post time and the message.
	 */
	public TextView view_1, view_2, view_3, view_4, view_5;
	public LinearLayout buttonReport, buttonComment, buttonLike, Like, unLike;
	public TextView dialogText;
	public TextView textLike;
	public TextView buttonOneText, buttonTwoText;
	public TextView view_ads_tag;
	public SquareImageView square_view, square_view_2;
	public Bitmap bitmap;
	public String stringHolder;
	public ImageWebView img;
	public BoxImageView box_view;
	public ProgressBar probar;
	public Dialog dialog;
	public Dialog dialogAvatar;
	/**
	 * Full-screen progress dialog that is shown while the comment adapter's background post runs.
	 */
	public Dialog prodialog;
	public ImageView buttonDelete_ugc, img_view, iconLike;
	public EditText editText;
	public RelativeLayout Relative_1;
	public LinearLayout buttonOne, buttonTwo;
	public RoundedImageView round_view;
	public LinearLayout LinearLayout_1;
	public LinearLayout LinearLayout_2;
	public LinearLayout LinearLayout_3;
	
	
}
