package com.pelvenor.papvacances.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Lets a row be swiped away sideways. A swipe past half the row's width, or a fast enough fling,
 * slides the row out, collapses its height and then calls the callback (which removes the row);
 * a shorter swipe slides it back. Taps are left to the row's click listener.
 */
public class SwipeDismissTouchListener implements View.OnTouchListener {

	public interface OnDismissCallback {
		void onDismiss(View view, Object token);
	}

	private final View mView;
	private final Object mToken;
	private final OnDismissCallback mCallback;
	private final int mSlop;
	private final int mMinFlingVelocity;
	private final long mAnimationTime;
	private float mDownX;
	private boolean mSwiping;
	private VelocityTracker mVelocityTracker;

	public SwipeDismissTouchListener(View view, Object token, OnDismissCallback callback) {
		mView = view;
		mToken = token;
		mCallback = callback;
		ViewConfiguration configuration = ViewConfiguration.get(view.getContext());
		mSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 16;
		mAnimationTime = view.getResources().getInteger(android.R.integer.config_shortAnimTime);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = event.getRawX();
				mSwiping = false;
				mVelocityTracker = VelocityTracker.obtain();
				mVelocityTracker.addMovement(event);
				// Not consumed, so the row still gets its press and click.
				return false;
			case MotionEvent.ACTION_MOVE:
				if (mVelocityTracker == null)
					return false;
				mVelocityTracker.addMovement(event);
				float deltaX = event.getRawX() - mDownX;
				if (!mSwiping && Math.abs(deltaX) > mSlop) {
					mSwiping = true;
					if (mView.getParent() != null)
						mView.getParent().requestDisallowInterceptTouchEvent(true);
					// Cancels the row's press, so the swipe does not end in a click.
					MotionEvent cancel = MotionEvent.obtain(event);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					mView.onTouchEvent(cancel);
					cancel.recycle();
				}
				if (mSwiping) {
					mView.setTranslationX(deltaX);
					mView.setAlpha(Math.max(0f, 1f - 2f * Math.abs(deltaX) / Math.max(1, mView.getWidth())));
					return true;
				}
				return false;
			case MotionEvent.ACTION_UP:
				if (mVelocityTracker == null)
					return false;
				boolean consumed = mSwiping;
				if (mSwiping) {
					mVelocityTracker.addMovement(event);
					mVelocityTracker.computeCurrentVelocity(1000);
					float dx = event.getRawX() - mDownX;
					float velocityX = mVelocityTracker.getXVelocity();
					boolean dismiss = Math.abs(dx) > mView.getWidth() / 2
							|| (Math.abs(velocityX) >= mMinFlingVelocity && velocityX * dx > 0);
					if (dismiss)
						slideOut(dx > 0);
					else
						slideBack();
				}
				reset();
				return consumed;
			case MotionEvent.ACTION_CANCEL:
				if (mSwiping)
					slideBack();
				reset();
				return false;
			default:
				return false;
		}
	}

	private void reset() {
		if (mVelocityTracker != null)
			mVelocityTracker.recycle();
		mVelocityTracker = null;
		mSwiping = false;
	}

	private void slideBack() {
		mView.animate().translationX(0).alpha(1).setDuration(mAnimationTime).setListener(null);
	}

	private void slideOut(boolean right) {
		mView.animate().translationX(right ? mView.getWidth() : -mView.getWidth()).alpha(0)
				.setDuration(mAnimationTime).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						collapse();
					}
				});
	}

	/**
	 * Shrinks the row to nothing, calls the callback, then gives the view back its looks.
	 */
	private void collapse() {
		final ViewGroup.LayoutParams params = mView.getLayoutParams();
		final int originalHeight = params.height;
		ValueAnimator animator = ValueAnimator.ofInt(mView.getHeight(), 1).setDuration(mAnimationTime);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				params.height = (Integer) animation.getAnimatedValue();
				mView.setLayoutParams(params);
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				mCallback.onDismiss(mView, mToken);
				mView.setAlpha(1f);
				mView.setTranslationX(0);
				params.height = originalHeight;
				mView.setLayoutParams(params);
			}
		});
		animator.start();
	}
}
