/*
 * Shows a share page whose background image is scaled to the screen width and, for a logged-in
 * user, fetches a share link and its image so they can be shared through WeChat. loadShareUrl gets
 * a ShareBean and then loads its image through Glide into simpleTarget, which stores it as
 * shareBitmap. The share button opens ShareDialog, or the login screen when no user is logged in,
 * and doShare reads bean and shareBitmap for the share call. loadShareUrl runs again when the
 * fragment resumes after being visible or is shown again after being hidden.
 */
package com.galverex.unicorn.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.galverex.unicorn.R;
import com.galverex.unicorn.activity.user.LoginActivity;
import com.galverex.unicorn.base.BaseFragment;
import com.galverex.unicorn.dialog.ShareDialog;
import com.galverex.unicorn.global.GlideApp;
import com.galverex.unicorn.global.User;
import com.galverex.unicorn.httpclient.ShareClient;
import com.galverex.unicorn.listener.DataResultCient;
import com.galverex.unicorn.model.ShareBean;
import com.galverex.unicorn.tool.ToastUtils;
import com.galverex.unicorn.util.AnimaUtils;
import com.galverex.unicorn.util.BitmapUtils;
import com.galverex.unicorn.util.GlideUtils;
import com.galverex.unicorn.util.ShareUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class ShareFragment extends BaseFragment {

	/**
	 * Created lazily in loadShareUrl, and only when a user is logged in.
	 */
	private ShareUtils shareUtils;

	private ImageView mImgBackground;
	private ScrollView mScrollView;
	private Button mBtnShare;

	private WeakReference<FragmentActivity> activityWeakReference;
	/**
	 * Set by the link reply; doShare checks only shareBitmap, which is loaded from this bean's
	 * image, so bean is set by the time a share runs.
	 */
	private ShareBean bean;

	private boolean mIsVisible;
	/**
	 * Makes the button animation play once each time scrollY rises above 400; it is reset only
	 * when scrollY drops below 400.
	 */
	private boolean slapFlag = true;
	private Bitmap shareBitmap;

	/**
	 * Keeps the loaded image for sharing; a failed load shows a toast and leaves any earlier
	 * shareBitmap unchanged.
	 */
	private SimpleTarget<Bitmap> simpleTarget = new SimpleTarget<Bitmap>() {
		@Override
		public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
			shareBitmap = resource;
		}

		@Override
		public void onLoadFailed(@Nullable Drawable errorDrawable) {
			super.onLoadFailed(errorDrawable);
			ToastUtils.showCenter("图片获取失败");
		}

		@Override
		public void onStop() {
			super.onStop();
		}
	};

	@Override
	protected int setContentView() {
		return R.layout.fragment_share;
	}

	@Override
	protected void initView() {
		if (getActivity() != null) {
			activityWeakReference = new WeakReference<>(getActivity());
		}
		initBackgroundImg();
	}

	@Override
	protected void findViewById(View view) {
		mImgBackground = $(R.id.share_background, view);
		mScrollView = $(R.id.share_scroll_view, view);
		mBtnShare = $(R.id.share_button, view);
	}

	@Override
	protected void setListener() {

		// View.setOnScrollChangeListener needs API 23; on older devices the button is simply
		// always visible.
		if (Build.VERSION.SDK_INT >= 23) {
			mScrollView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
				@Override
				public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
					mBtnShare.setVisibility((scrollY > 400) ? View.VISIBLE : View.GONE);
					if (scrollY > 400 && slapFlag) {
						AnimaUtils.BtnMove(mBtnShare, getContext());
						slapFlag = false;
					} else if (scrollY < 400) {
						slapFlag = true;
					}
				}
			});
		} else {
			mBtnShare.setVisibility(View.VISIBLE);
		}

		mBtnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Sharing needs a logged-in user with a non-empty uid.
				if (User.isLogin && !TextUtils.isEmpty(User.uid)) {
					showShareDialog();
				} else {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			}
		});
	}

	@Override
	protected void initData() {
		loadShareUrl();
	}


	private void initBackgroundImg() {
		// 背景图按屏幕宽度和 750x1967 的比例缩放
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

		ViewGroup.LayoutParams params = mImgBackground.getLayoutParams();
		params.width = dm.widthPixels;
		// Integer division: a 1080-pixel-wide screen gives 1080 * 1967 / 750 = 2832.
		params.height = dm.widthPixels * 1967 / 750;
		mImgBackground.setLayoutParams(params);
		GlideUtils.loadLocalShareImg(getActivity(), R.mipmap.ic_share_background, params.width, params.height, mImgBackground);
	}

	private void ShareAssistanceUrl() {
		String share_url = bean.getShareUrl();

		// Both share methods send the same link, title, compressed image and note and differ only
		// in the last argument, 0 here and 1 in ShareAssisanceFriends.
		shareUtils.shareUrlByWx(
				share_url,
				bean.getTitle(),
				BitmapUtils.compressBitmap(shareBitmap, Bitmap.CompressFormat.PNG, 70), bean.getNote(), 0);
	}

	private void ShareAssisanceFriends() {
		String share_url = bean.getShareUrl();
		shareUtils.shareUrlByWx(
				share_url,
				bean.getTitle(),
				BitmapUtils.compressBitmap(shareBitmap, Bitmap.CompressFormat.PNG, 70), bean.getNote(), 1);
	}

	private void showShareDialog() {

		ShareDialog dialog = ShareDialog.newInstance();
		dialog.show(activityWeakReference.get().getFragmentManager(), "ShareDialog");

		dialog.setOnItemSelectedListener(
				new ShareDialog.OnItemSelectedListener() {
					@Override
					public void onItemSelected(View view, int position) {
						doShare(position);
					}
				});
	}

	private void doShare(int position) {
		// shareBitmap is null until the Glide load succeeds, so sharing before the image arrives
		// only shows a toast.
		if (shareBitmap == null) {
			ToastUtils.showCenter("图片加载失败！");
			return;
		}
		// Positions other than 0 and 1 do nothing.
		switch (position) {
			case 0:
				ShareAssistanceUrl();
				break;
			case 1:
				ShareAssisanceFriends();
				break;
		}

	}


	private void loadShareUrl() {
		// When no user is logged in, nothing is fetched and bean stays null.
		if (User.isLogin) {
			if (shareUtils == null) {
				shareUtils = new ShareUtils(getActivity());
			}

			ShareClient.GetWeChatUrlShare(new DataResultCient() {
				@Override
				public void onSuccess(Object data, List<Object> objects, int status) {
					// The user may have left before the link came: the fragment is then detached.
					if (getActivity() == null) {
						return;
					}
					bean = (ShareBean) data;
					// skipMemoryCache makes each reload bypass Glide's memory cache, so a repeated
					// fetch gets the image from outside memory.
					GlideApp.with(getActivity()).asBitmap().load(bean.getImgUrl()).skipMemoryCache(true).into(simpleTarget);

				}

				@Override
				public <T> void onSuccessByT(Object data, List<T> datas, int status) {

				}

				@Override
				public void onFailure(Object data, int status) {
					// The failure data is cast to String and shown only when the status is
					// ShareClient.ERROR.
					showReasonError((String) data, status);
				}
			});
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// mIsVisible starts false, so the first load comes from initData rather than from here.
		// From then on it follows the fragment's hidden state, which a fragment added shown never
		// reports through onHiddenChanged.
		if (mIsVisible) {
			loadShareUrl();
		}
		mIsVisible = !isHidden();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Showing the fragment again fetches the link anew; hiding it only clears the flag that
		// onResume reads.
		if (hidden) {
			mIsVisible = false;
		} else {
			mIsVisible = true;
			loadShareUrl();
		}
	}

	private void showReasonError(String data, int status) {
		// NONETWORK is a network or server error, DATAEXCEPTION a data error, and ERROR shows the
		// server's message. Any other status shows nothing.
		if (status == ShareClient.NONETWORK) {
			ToastUtils.showCenter("服务器或者网络异常，请重试");
		} else if (status == ShareClient.DATAEXCEPTION) {
			ToastUtils.showCenter("处理数据异常");
		} else if (status == ShareClient.ERROR) {
			ToastUtils.showCenter(data);
		}
	}


}
