/*
 * Shows a swipeable full-screen gallery of the image URLs passed in the "urllist" extra, opening
 * at the index given in "selectedTag". Each page is a layout inflated up front and kept in
 * photoList. The first time a page is instantiated or selected, its haveSendLoadCmd flag is set
 * and FileDownManager fetches the file. The completion handler decodes the file and scales it to
 * the display width. If decoding yields null, it hands the URL, view and path to
 * CacheLoseReDownload instead. photoNum, photoList, originalImageUrlList and displayWidth are
 * shared by the adapter, the page listener and onCreate.
 */
package com.garralin.xhcim.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garralin.im.R;
import com.garralin.xhcim.http.CacheLoseReDownload;
import com.garralin.xhcim.http.FileDownManager;
import com.garralin.xhcim.http.FileDownManager.OnFileDownLoadOrGetComplete;
import com.garralin.xhcim.util.ActivityUtil;
import com.garralin.xhcim.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class PhotoBrowseActivity extends Activity implements OnPageChangeListener {

	private ViewPager viewPager;
	/**
	 * Set from the URL list size in onCreate and used as the modulus for page positions.
	 */
	int photoNum = 0;
	public LayoutInflater mInflater;
	public int screenWidth;
	public int screenHeight;
	/**
	 * Target width in pixels that every loaded bitmap is scaled to.
	 */
	float displayWidth;
	float displayHeight;

	/**
	 * Holds the views of one page; haveSendLoadCmd ensures each page starts its download only
	 * once, whichever of instantiateItem or onPageSelected reaches it first.
	 */
	public class photoListItem {
		ImageView tip = null;
		ImageView mImageView = null;
		RelativeLayout photoLayout = null;
		// 是否已加载了大图
		Boolean haveSendLoadCmd = false;
	}

	// 所有图片的列表
	public List<photoListItem> photoList = new ArrayList<photoListItem>();

	// 图片url地址
	public ArrayList<String> originalImageUrlList = new ArrayList<String>();

	// 要显示的图片序号
	public int selectedTag = 0;

	/**
	 * The page count equals photoList's size, and each page's key object is its layout view, so
	 * isViewFromObject compares identity.
	 */
	public class MyAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// Removes the view from the pager but keeps the photoListItem, so a later
			// instantiateItem re-adds the same layout with its image already set.
			System.out.println("destroyItem index:" + position + " pos: " + position % photoNum);
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// Since getCount is photoNum, the position is already in range and the modulus leaves
			// it unchanged, e.g. 3 % 5 = 3.
			int pos = position % photoNum;

			System.out.println("instantiateItem:index:" + position + "  pos:" + pos);
			try {
				((ViewPager) container).addView(photoList.get(pos).photoLayout, 0);
				if (photoList.get(pos).haveSendLoadCmd == false) {
					photoList.get(pos).haveSendLoadCmd = true;
					final ImageView imgImageView = photoList.get(pos).mImageView;
					OnFileDownLoadOrGetComplete bigPhotoComlete = new OnFileDownLoadOrGetComplete() {

						@Override
						public void OnComplete(String fileFullPath) {
							// A null or empty path means the file could not be fetched, so the
							// page stays blank and the failure is only logged.
							if (fileFullPath != null && !fileFullPath.equals("")) {

								Bitmap bitmap;
								try {
									// If decoding runs out of memory, the handler returns and the
									// page stays blank.
									bitmap = BitmapFactory.decodeFile(fileFullPath);
								} catch (OutOfMemoryError e) {
									return;
								}

								// A path that decodes to null falls back to CacheLoseReDownload,
								// which receives the URL, the target view, the path and the
								// display width.
								if (bitmap == null) {
									System.out.println("bitmap 缓存不在");
									CacheLoseReDownload mBigPhotoReLoad = new CacheLoseReDownload(originalImageUrlList.get(pos), imgImageView, fileFullPath, displayWidth);
									mBigPhotoReLoad.execute("");
								} else {
									System.out.println("bitmap 缓存存在");
									float bitmapWidth = bitmap.getWidth();
									float bitmapHeight = bitmap.getHeight();
									// Scaling keeps the aspect ratio and matches the width: on a
									// 1080-wide display, a 540x720 bitmap gets scale 2.0 and
									// becomes 1080x1440, while a 2160x1440 bitmap gets 0.5 and
									// becomes 1080x720.
									float scale = displayWidth / bitmapWidth;
									int scaledWidth = (int) (bitmapWidth * scale);
									int scaledHeight = (int) (bitmapHeight * scale);
									Bitmap resizeBmp;
									try {
										resizeBmp = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
									} catch (OutOfMemoryError e) {
										return;
									}
									System.out.println("resizeBmp = " + resizeBmp.getWidth());
									System.out.println("resizeBmp = " + resizeBmp.getHeight());
									imgImageView.setImageBitmap(resizeBmp);
								}
							} else {
								LogUtils.e("photoBrowse load fail: ");
							}
						}
					};

					FileDownManager.INSTANCE.LoadFile(originalImageUrlList.get(pos), bigPhotoComlete, PhotoBrowseActivity.this);
				}
			} catch (Exception ex) {
				System.out.println("instantiateItem:Exception");
			}
			return photoList.get(pos).photoLayout;
		}

	}

	// 当由静止切换到滑动的时候、当由滑动切换到静止状态的时候，从静止到静止这个中间状态几乎不会出现；
	// 这个函数可以帮助我们确定用户是什么时候开始滑动ViewPgaer的，又是在什么时候手指离开屏幕，而ViewPager也正式切换到静止状态。了解这一点有助于我们完成在手指离开屏幕但是ViewPager还没有静止前这个区间内做复杂逻辑处理判断操作
	@Override
	public void onPageScrollStateChanged(int state) {
		System.out.println("onPageScrollStateChanged" + ":" + state);

	}

	// 当前页面，及你点击滑动的页面
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		System.out.println("onPageScrolled" + " :" + position + " " + positionOffset + " " + positionOffsetPixels);

	}

	// 此方法是页面跳转完后得到调用
	@Override
	public void onPageSelected(int postion) {
		int pos;

		if (postion <= 0) {
			viewPager.setCurrentItem(0);
		} else if (postion >= photoNum) {
			viewPager.setCurrentItem(photoNum - 1);
		} else {
			pos = postion % photoNum;
			System.err.println("CurrentItem:" + viewPager.getCurrentItem());
			System.err.println("onPageSelected:postion " + postion + "  pos:" + pos);
			if (photoList.get(pos).haveSendLoadCmd == false) {
				photoList.get(pos).haveSendLoadCmd = true;
				final ImageView imgImageView = photoList.get(pos).mImageView;

				OnFileDownLoadOrGetComplete bigPhotoComlete = new OnFileDownLoadOrGetComplete() {

					@Override
					public void OnComplete(String fileFullPath) {
						if (fileFullPath != null && !fileFullPath.equals("")) {

							Bitmap bitmap = BitmapFactory.decodeFile(fileFullPath);
							if (bitmap == null) {
								System.out.println("bitmap 缓存不在");
								CacheLoseReDownload mBigPhotoReLoad = new CacheLoseReDownload(originalImageUrlList.get(pos), imgImageView, fileFullPath, displayWidth);
								mBigPhotoReLoad.execute("");
							} else {
								System.out.println("bitmap 缓存存在");
								float bitmapWidth = bitmap.getWidth();
								float bitmapHeight = bitmap.getHeight();
								float scale = displayWidth / bitmapWidth;
								int scaledWidth = (int) (bitmapWidth * scale);
								int scaledHeight = (int) (bitmapHeight * scale);
								Bitmap resizeBmp;
								try {
									resizeBmp = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
								} catch (OutOfMemoryError e) {
									return;
								}
								System.out.println("resizeBmp = " + resizeBmp.getWidth());
								System.out.println("resizeBmp = " + resizeBmp.getHeight());
								imgImageView.setImageBitmap(resizeBmp);

							}
						} else {
							LogUtils.e("photoBrowse load fail: ");
						}

					}

				};
				// Passes this activity as the context for the download.
				FileDownManager.INSTANCE.LoadFile(originalImageUrlList.get(pos), bigPhotoComlete, this);
			}

			setImageBackground(pos);
		}
	}

	private void setImageBackground(int selectItems) {

		for (int i = 0; i < tips.length; i++) {

		}

	}

	private ImageView[] tips;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.out.println("PhotoBrowseActivity  onCreate");
		super.onCreate(savedInstanceState);
		// 加入activity管理器
		ActivityUtil.addActivity(this);
		mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);

		Display mDisplay = getWindowManager().getDefaultDisplay();
		screenWidth = mDisplay.getWidth();
		screenHeight = mDisplay.getHeight();

		System.out.println("screenWidth = " + screenWidth);
		System.out.println("screenWidth = " + screenHeight);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The real pixel width from DisplayMetrics drives all scaling; the Display sizes above are
		// only printed.
		displayWidth = dm.widthPixels;
		displayHeight = dm.heightPixels;

		System.out.println("displayWidth = " + displayWidth);
		System.out.println("displayHeight = " + displayHeight);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// The extras must be present, and "selectedTag" is a String parsed as an int, so
		// non-numeric text throws NumberFormatException.
		originalImageUrlList = bundle.getStringArrayList("urllist");
		selectedTag = Integer.parseInt(bundle.getString("selectedTag"));

		System.out.println("selectedTag:" + selectedTag);

		setContentView(R.layout.photobrowse);

		viewPager = this.findViewById(R.id.viewPager);
		photoNum = originalImageUrlList.size();
		System.err.println("photoNum:" + photoNum);
		for (int i = 0; i < photoNum; i++) {
			System.err.println("photourl:" + originalImageUrlList.get(i));
		}
		// With no URLs, onCreate returns before any adapter or listener is attached, leaving an
		// empty pager.
		if (photoNum == 0) {
			return;
		}

		tips = new ImageView[photoNum];
		for (int i = 0; i < tips.length; i++) {
		}
		// 添加图像
		for (int i = 0; i < photoNum; i++) {
			photoListItem tmp = new photoListItem();
			// 利用pagerAdapter添加图像，这样这个图像的集合将用来适配pagerAdapter
			tmp.photoLayout = (RelativeLayout) mInflater.inflate(R.layout.photobrowse_item, null);
			tmp.mImageView = tmp.photoLayout.findViewById(R.id.myphoto);
			tmp.haveSendLoadCmd = false;
			photoList.add(tmp);
		}

		System.out.println("setAdapter");
		viewPager.setAdapter(new MyAdapter());
		// The adapter and listener are attached before the jump, so the selected index is loaded
		// through the normal page callbacks.
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(selectedTag);
		System.out.println("setCurrentItem");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
