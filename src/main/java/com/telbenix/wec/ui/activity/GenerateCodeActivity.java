/*
 * Shows a room's QR code, name and avatar, then, depending on the integer "flag" extra, either
 * shares a screenshot of that view or the room link to WeChat, Weibo or QQ, or saves the
 * screenshot to storage. init reads the extras and sets up the three share SDK handles, setupViews
 * draws the QR code and labels, and fetchData picks the action for the flag. Image modes wait for
 * the avatar to load before capturing the window through getBitmap. doShare then hands the bitmap,
 * or null for a link share, to a per-platform method on a new thread and finishes the activity. QQ
 * results come back through onActivityResult to a shared listener that only shows toasts.
 */
package com.telbenix.wec.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.telbenix.wec.R;
import com.telbenix.wec.app.App;
import com.telbenix.wec.entity.cxobject.CXRoom;
import com.telbenix.wec.ui.base.BasePageActivity;
import com.telbenix.wec.ui.event.BaseEvent;
import com.telbenix.wec.utils.ImageUtils;
import com.telbenix.wec.utils.LogUtils;
import com.telbenix.wec.utils.OtherUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

public class GenerateCodeActivity extends BasePageActivity {

	/**
	 * Opaque black in ARGB; getQRCode writes it for every set module and leaves the other pixels
	 * at 0, which is fully transparent in ARGB_8888.
	 */
	public static final int BLACK = 0xFF000000;

	/**
	 * Mode taken from the "flag" extra: fetchData and doShare switch on it (0/1/4 share the code
	 * image, 2/3/6 share the link, 7 saves the image), and 11 skips share SDK setup in init. It
	 * stays 0 when there is no intent.
	 */
	private int mFlag;
	/**
	 * True sends WeChat shares to a chat session and false sends them to the timeline; see the
	 * scene choice in doShareWechat.
	 */
	private boolean mWechatFlag;
	private Bitmap mCodeImage;
	private CXRoom mRoom;
	private AQuery mAQuery;
	private IWXAPI mWechatShareApi;
	private IWeiboShareAPI mWeiboShareApi = null;
	private Tencent mTencent;
	/**
	 * One instance serves both shareToQQ calls and onActivityResult, so QQ results reach the same
	 * toasts.
	 */
	private TencentShareUIListener tencentShareUIListener = new TencentShareUIListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setLayoutView() {
		setContentView(R.layout.activity_code_gen);
		setSwipeEnabled(false);
		// init fills mRoom and mFlag, which setupViews and fetchData read.
		init();
	}

	/**
	 * init datas
	 */
	private void init() {
		mAQuery = new AQuery(this);
		Intent intent = getIntent();
		if (intent != null) {
			mBundle = intent.getExtras();
			mFlag = mBundle.getInt("flag");
			mWechatFlag = mBundle.getBoolean("chat_or_circle");
			// The room arrives as a Serializable under "data_key"; setupViews and every share path
			// read its code, name and avatar.
			mRoom = (CXRoom) mBundle.getSerializable("data_key");
		}
		// For flag 11 the WeChat, Weibo and Tencent handles stay null; onActivityResult and
		// onDestroy check mTencent for that case.
		if (mFlag != 11) {
			// Each SDK is created on the application context and registered before any share
			// request is sent through it.
			mWechatShareApi = WXAPIFactory.createWXAPI(
					this.getApplicationContext(), "YOUR_WECHAT_APP_ID",
					true);
			mWechatShareApi.registerApp("YOUR_WECHAT_APP_ID");
			mWeiboShareApi = WeiboShareSDK.createWeiboAPI(
					getApplicationContext(), "YOUR_WEIBO_APP_KEY");
			mWeiboShareApi.registerApp();
			mTencent = Tencent.createInstance("YOUR_TENCENT_APP_ID",
					getApplicationContext());
		}
	}

	@Override
	protected void findViews() {

	}

	@Override
	protected void setupViews(Bundle savedInstanceState) {
		try {
			// If encoding throws, mCodeImage stays null and the image view below is given null.
			mCodeImage = getQRCode();
		} catch (Exception e) {
			e.printStackTrace();
		}
		mAQuery.id(R.id.codegenerate_iv_code).image(mCodeImage);
		mAQuery.id(R.id.codegenerate_tv_id).text(
				"频道号:" + mRoom.getCode());
		mAQuery.id(R.id.codegenerate_etv_name).text(mRoom.getName());
		// Flags 0, 1, 4 and 7 load the avatar in fetchData with a listener; a second load into
		// the same view here would cancel that one.
		if (mFlag != 0 && mFlag != 1 && mFlag != 4 && mFlag != 7) {
			ImageLoader.getInstance().displayImage(mRoom.getAvatar(),
					mAQuery.id(R.id.codegenerate_iv_avatar).getImageView());
		}
	}

	@Override
	protected void setListener() {
		// AQuery invokes aq_long_click by reflection from this name, so the method name must stay
		// in step.
		mAQuery.id(R.id.codegenerate_ll_content).longClicked(this,
				"aq_long_click");
	}

	@Override
	protected void fetchData() {
		// Flags with no case here, such as 11, do nothing after the views are set up.
		switch (mFlag) {
		// share the code image (WeChat, Weibo, QQ)
		case 0:
		case 1:
		case 4:
			try {
				mAQuery.id(R.id.codegenerate_tv_bottom_text).text("扫一扫，来听我讲课");
				ImageLoader
						.getInstance()
						.displayImage(
								mRoom.getAvatar(),
								mAQuery.id(R.id.codegenerate_iv_avatar)
										.getImageView(),
								new ImageLoadingListener() {

									@Override
									public void onLoadingStarted(
											String imageUri, View view) {
										showToast("生成图片中...");
									}

									@Override
									public void onLoadingFailed(
											String imageUri, View view,
											FailReason failReason) {
										showToast("生成图片失败,请重试!");
									}

									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										// onLoadingComplete runs on the UI thread. After a 50 ms
										// pause on a worker thread, the capture is posted back, so
										// getBitmap runs as a later UI task rather than inside
										// this callback.
										new Thread(new Runnable() {

											@Override
											public void run() {
												try {
													Thread.sleep(50);
												} catch (InterruptedException e) {
													e.printStackTrace();
												}

												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														// The whole window is captured, so the shared image
														// contains the QR code, the room labels and the
														// avatar as laid out.
														Bitmap bitmap = getBitmap(GenerateCodeActivity.this);
														doShare(bitmap);
													}
												});

											}
										}).start();
									}

									@Override
									public void onLoadingCancelled(
											String imageUri, View view) {
									}
								});
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		// share the room link (WeChat, Weibo, QQ)
		case 2:
		case 3:
		case 6:
			// A null bitmap tells each platform method to share the room link instead of an image.
			doShare(null);
			break;
		// save the code image to the phone
		case 7:
			mAQuery.id(R.id.codegenerate_tv_bottom_text).text("扫一扫，来听我讲课");
			ImageLoader.getInstance().displayImage(mRoom.getAvatar(),
					mAQuery.id(R.id.codegenerate_iv_avatar).getImageView(),
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
							showToast("生成图片中...");
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							showToast("生成图片失败,请重试!");
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							try {
								Bitmap bitmap = getBitmap(GenerateCodeActivity.this);
								// doShare has no case for flag 7, so here it only shows its toast
								// and finishes the activity; the save below still runs in this
								// callback.
								doShare(bitmap);
								File file = ImageUtils
										.saveBitmapToFile(bitmap);
								// Asks the media scanner to index the saved file so gallery apps
								// can see it.
								sendBroadcast(new Intent(
										Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
										Uri.parse("file://"
												+ file.getAbsolutePath())));
								showToast("保存成功");
							} catch (Exception e) {
								showToast("保存失败");
								e.printStackTrace();
							}

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							
						}
					});
			// finish() is requested right after the load starts; the listener above does the save
			// once the avatar has loaded.
			finish();
			break;
		}
	}

	@Override
	public void onEventUiThread(BaseEvent event) {

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches outside the window close the page; all other touches keep the default handling
		// and its return value.
		boolean handled = true;

		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			finish();
		} else {
			handled = super.onTouchEvent(event);
		}
		return handled;
	}

	private Bitmap getQRCode() throws Exception {
		// This is the requested edge length in pixels. The loops below use the matrix's own width
		// and height, so the bitmap matches whatever size the writer returns.
		int codeImageSize = 300;
		MultiFormatWriter writer = new MultiFormatWriter();
		// The code encodes the room's share address followed by mRoom.getCode(), the same address
		// that the link shares send.
		BitMatrix bitMatrix = writer.encode("http://share.live-room.example/room/"
				+ mRoom.getCode(), BarcodeFormat.QR_CODE, codeImageSize,
				codeImageSize);

		int width = bitMatrix.getWidth();
		int height = bitMatrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// Row-major indexing: pixel (x, y) sits at y * width + x, so (5, 2) in a 300-wide
			// matrix is index 605.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				if (bitMatrix.get(x, y)) {
					pixels[offset + x] = BLACK;
				}
			}
		}

		Bitmap bitmap = Bitmap
				.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// The stride equals width because the pixels array is packed with no padding between rows.
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	private void doShare(final Bitmap bitmap) {
		// Each share runs on its own new thread, which keeps blocking work (the avatar download
		// for WeChat links, the Weibo wait) off the UI thread.
		showToast("分享中...");
		switch (mFlag) {
		case 0:
		case 2:
			new Thread(new Runnable() {
				@Override
				public void run() {
					doShareWechat(bitmap);
				}
			}).start();
			break;
		case 1:
		case 3:
			new Thread(new Runnable() {
				@Override
				public void run() {
					doShareWeibo(bitmap);
				}
			}).start();
			break;
		case 4:
		case 6:
			new Thread(new Runnable() {
				@Override
				public void run() {
					doShareQQ(bitmap);
				}
			}).start();
			break;
		}
		// The activity is finished right after the thread starts, whatever the flag; a flag with
		// no case above, such as 7, only gets the toast and the finish.
		if (!this.isFinishing()) {
			finish();
		}

	}

	private void doShareWechat(Bitmap bitmap) {
		// Called on doShare's worker thread. Without WeChat installed it shows a toast and
		// finishes instead of sending.
		if (!OtherUtils.isAppInstalled(this, "com.tencent.mm", false)) {
			showToast("微信未安装");
			finish();
		} else {

			WXMediaMessage msg = new WXMediaMessage();
			// In image mode the whole bitmap is the payload and a 120×120 scaled copy is the
			// preview.
			if (bitmap != null) { // 扫码分享
				WXImageObject imageObject = new WXImageObject(bitmap);
				msg.mediaObject = imageObject;
				Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 120,
						120, true);
				msg.setThumbImage(thumbBitmap);
			} else {
				String url = "http://share.live-room.example/room/" + mRoom.getCode();
				WXWebpageObject webpage = new WXWebpageObject();
				webpage.webpageUrl = url;
				msg = new WXMediaMessage(webpage);
				msg.title = this.getString(R.string.app_name) + ":"
						+ mRoom.getName();
				msg.description = this.getString(R.string.share_details);
				// Downloads the avatar synchronously, which is only reached from doShare's worker
				// thread. If the download fails, the message goes without a thumbnail.
				Bitmap thumb = getBitmapDataByUrl();
				if (thumb != null) {
					// The version check keeps getByteCount, added in API 12, from running on older
					// systems. A 100×100 ARGB_8888 avatar (40000 bytes) is used as is, while a
					// 200×200 one (160000 bytes) is scaled to 120×120.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR1
							&& thumb.getByteCount() < 57600) {
						msg.setThumbImage(thumb);
					} else {
						Bitmap thumbBitmap = Bitmap.createScaledBitmap(thumb,
								120, 120, true);
						msg.setThumbImage(thumbBitmap);
					}
				} else {
					LogUtils.i("bitmap ---------- null");
				}
			}
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds serves as the request's transaction id.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = msg;
			req.scene = mWechatFlag ? SendMessageToWX.Req.WXSceneSession
					: SendMessageToWX.Req.WXSceneTimeline;

			// A false result shows the failure toast; true only means the request was handed to
			// WeChat.
			if (!mWechatShareApi.sendReq(req)) {
				showToast("分享失败");
			}
		}
	}

	private void doShareWeibo(Bitmap bitmap) {
		// Uses the same install check as WeChat. Image mode sends the bitmap, and link mode sends
		// text that ends with the room link.
		if (!OtherUtils.isAppInstalled(this, "com.sina.weibo", false)) {
			showToast("微博未安装");
			finish();
		} else {
			WeiboMessage weiboMessage = new WeiboMessage();
			if (bitmap != null) {
				ImageObject imageObject = new ImageObject();
				imageObject.setImageObject(bitmap);
				weiboMessage.mediaObject = imageObject;
			} else {
				String content = "我分享了一个直播易的直播链接哦 (*^__^*) 赶快点击来听课吧！ http://share.live-room.example/room/"
						+ mRoom.getCode();
				TextObject textObject = new TextObject();
				textObject.text = content;
				weiboMessage.mediaObject = textObject;
			}

			SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
			request.transaction = String.valueOf(System.currentTimeMillis());
			request.message = weiboMessage;

			// The result is kept until after the wait below, and only then decides the toast.
			boolean sent = mWeiboShareApi.sendRequest(this, request);

			try {
				// Blocks this worker thread for up to 5000 ms, or until another thread calls
				// notify on mWeiboShareApi, before reporting the outcome.
				synchronized (mWeiboShareApi) {
					mWeiboShareApi.wait(5000);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!sent) {
				showToast("分享失败");
			}
		}
	}

	private void doShareQQ(Bitmap bitmap) {
		// Without QQ installed, it shows a toast and finishes.
		if (!OtherUtils.isAppInstalled(this, "com.tencent.mobileqq", false)) {
			showToast("QQ未安装");
			finish();
		} else {
			if (bitmap != null) {
				// Image shares to QQ take a local file path, so the bitmap is first written to
				// temp.jpg; if no file results, a failure toast is shown.
				File file = ImageUtils.saveBitmapToFile(bitmap, "temp.jpg");// 本地保存
				if (file != null && file.exists()) {
					LogUtils.i("code image filePath : " + file.getAbsolutePath());
					LogUtils.i("code image filePath : " + file.getPath());
					final Bundle params = new Bundle();
					params.putInt("req_type", 5);
					params.putString("imageLocalUrl",
							file.getAbsolutePath());
					mTencent.shareToQQ(GenerateCodeActivity.this, params,
							tencentShareUIListener);
				} else {
					showToast("QQ分享失败");
				}
			} else {
				// Link mode passes the avatar as a URL rather than downloading it here, together
				// with the room link, title and summary.
				final Bundle params = new Bundle();
				params.putString("imageUrl",
						mRoom.getAvatar());
				params.putString("targetUrl",
						"http://share.live-room.example/room/" + mRoom.getCode());
				params.putString("title", this.getString(R.string.app_name) + ":"
						+ mRoom.getName());
				params.putString("summary", this.getString(R.string.share_details));
				params.putString("appName", "back to直播易");
				params.putString("site", "直播易YOUR_TENCENT_APP_ID");
				mTencent.shareToQQ(this, params, tencentShareUIListener);
			}
		}
	}

	public Bitmap getBitmap(Activity activity) {
		View view = activity.getWindow().getDecorView();
		// Measuring with UNSPECIFIED lets the decor view take its natural size, and layout applies
		// that size before drawing.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.setDrawingCacheEnabled(true);
		// The cache bitmap is copied before caching is turned off, because disabling the cache
		// releases it.
		Bitmap bmp = Bitmap.createBitmap(view.getDrawingCache());
		view.setDrawingCacheEnabled(false);
		return bmp;
	}

	/**
	 * Handles a long click on the content area, wired by name in setListener: it returns RESULT_OK
	 * to the caller and closes the page.
	 */
	public void aq_long_click() {
		// The original intent is returned unchanged.
		setResult(RESULT_OK, getIntent());
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mTencent is null for flag 11. Otherwise the result is forwarded so that
		// tencentShareUIListener receives the share outcome.
		if (mTencent != null) {
			Tencent.onActivityResultData(requestCode, resultCode, data,
					tencentShareUIListener);
		}
	}

	/**
	 * Static, and its toasts use App.getInstance() as the context, so it keeps no reference to the
	 * activity. A cancelled share shows nothing.
	 */
	static class TencentShareUIListener implements IUiListener {

		@Override
		public void onCancel() {

		}

		@Override
		public void onComplete(Object object) {
			Toast.makeText(App.getInstance(),
					"分享成功", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(UiError error) {
			Toast.makeText(App.getInstance(),
					"分享失败", Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	protected void onDestroy() {
		if (mTencent != null) {
			// Releases the Tencent instance only when init created it.
			mTencent.releaseResource();
		}
		super.onDestroy();
	}

	/**
	 * Blocking download of the avatar URL. Any exception (bad URL, network error) is printed and
	 * null is returned, and an undecodable stream also yields null.
	 */
	public Bitmap getBitmapDataByUrl() {
		Bitmap bitmap = null;
		try {
			URL thumbUrl = new URL(mRoom.getAvatar());
			InputStream is = thumbUrl.openStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
}
