/*
 * Banner callback that hides the banner view when an ad fails and reveals it when an ad loads,
 * optionally through a supplied animation. All other callbacks are empty, the resize callback
 * returns null, and landing-page interception returns false.
 */
package com.pelvenor.papvacances.garvevo;

import android.view.View;
import android.view.animation.Animation;

import com.garvevo.mobilesdk.publisher.view.GarvevoBannerView;
import com.garvevo.mobilesdk.publisher.view.GarvevoBannerViewCallback;
import com.garvevo.mobilesdk.publisher.view.BannerResizeBehavior;
import com.garvevo.mobilesdk.publisher.view.BannerResizeProperties;
import com.garvevo.mobilesdk.publisher.view.OpenLandingPageListener;

public class AdsListGarveVoBannerCallbackImpl implements GarvevoBannerViewCallback
{
	private GarvevoBannerView	mBannerView;
	private Animation			mSuccesAnimation;

	/**
	 * Either argument is kept as given; a null animation means the banner is shown without
	 * animating.
	 */
	public AdsListGarveVoBannerCallbackImpl(GarvevoBannerView bannerView, Animation succesAnimation)
	{
		mBannerView = bannerView;
		mSuccesAnimation = succesAnimation;
	}

	@Override
	public void onAdFailure()
	{
		mBannerView.setVisibility(View.GONE);
	}

	@Override
	public void onAdSuccess()
	{
		// Returns early when already visible, so repeated successes do not replay the animation.
		if (mBannerView.getVisibility() == View.VISIBLE)
			return;

		if (mSuccesAnimation != null)
			animateAd();
		else
			mBannerView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAdDefault() {}

	@Override
	public void onAdSuspend() {}

	@Override
	public void onAdLeave() {}

	@Override
	public void onAdResume() {}

	@Override
	public void onAdDidResize(BannerResizeProperties props) {}

	@Override
	public BannerResizeBehavior onAdWillResize(BannerResizeProperties props) {
		return null;
	}

	@Override
	public boolean shouldInterceptLandingPageOpening(String url, OpenLandingPageListener.NonModalLandingPageHandlerCallback callback) {
		return false;
	}

	@Override
	public void onCustomMediation()
	{

	}

	/**
	 * Replaces the animation's listener on each call, and the banner becomes visible when the
	 * animation starts rather than before it.
	 */
	private void animateAd()
	{
		mSuccesAnimation.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
				mBannerView.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {}
		});

		mBannerView.startAnimation(mSuccesAnimation);
	}
}
