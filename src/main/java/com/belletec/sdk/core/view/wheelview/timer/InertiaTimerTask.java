/*
 * Timer task that animates a fling on a WheelView. Each run moves the wheel's total scroll by a
 * hundredth of the current velocity, moves the velocity 20 closer to zero, then posts message 1000
 * to the view's handler. The first run clamps the fling velocity to ±2000. Once speed is at most
 * 20, the task cancels the view's pending future and posts 2000 instead.
 */
package com.belletec.sdk.core.view.wheelview.timer;

import com.belletec.sdk.core.view.wheelview.view.WheelView;

import java.util.TimerTask;

/**
 * 惯性任务回调
 *
 */
public final class InertiaTimerTask extends TimerTask {
    private float mCurrentVelocityY;
    private final WheelView mWheelView;
    private final float mFirstVelocityY;

    public InertiaTimerTask(WheelView wheelView, float velocityY) {
        mWheelView = wheelView;
        mFirstVelocityY = velocityY;
        // MAX_VALUE marks that the starting velocity has not yet been clamped.
        mCurrentVelocityY = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (mCurrentVelocityY == Integer.MAX_VALUE) {
            if (Math.abs(mFirstVelocityY) > 2000F)
                mCurrentVelocityY = mFirstVelocityY > 0.0F ? 2000F : -2000F;
            else {
                mCurrentVelocityY = mFirstVelocityY;
            }
        }
        if ((Math.abs(mCurrentVelocityY) >= 0.0F) && (Math.abs(mCurrentVelocityY) <= 20F)) {
            mWheelView.cancelFuture();
            mWheelView.getHandler().sendEmptyMessage(2000);
            return;
        }
        // E.g. velocity 2000 gives dy 20, which is subtracted from the total scroll.
        int dy = (int) (mCurrentVelocityY / 100.0F);
        mWheelView.setTotalScrollY(mWheelView.getTotalScrollY() - dy);
        // Non-looping wheels stop at either end: the offset is pinned there and the velocity is
        // reversed to ±40.
        if (!mWheelView.isLoop()) {
            float itemHeight = mWheelView.getItemHeight();
            float top = (-mWheelView.getInitPosition()) * itemHeight;
            float bottom = (mWheelView.getItemsCount() - 1 - mWheelView.getInitPosition()) * itemHeight;
            if ((mWheelView.getTotalScrollY() - itemHeight * 0.25) < top) {
                top = mWheelView.getTotalScrollY() + dy;
            } else if ((mWheelView.getTotalScrollY() + itemHeight * 0.25) > bottom) {
                bottom = mWheelView.getTotalScrollY() + dy;
            }

            if (mWheelView.getTotalScrollY() <= top) {
                mCurrentVelocityY = 40F;
                mWheelView.setTotalScrollY((int) top);
            } else if (mWheelView.getTotalScrollY() >= bottom) {
                mWheelView.setTotalScrollY((int) bottom);
                mCurrentVelocityY = -40F;
            }
        }
        if (mCurrentVelocityY < 0.0F) {
            mCurrentVelocityY = mCurrentVelocityY + 20F;
        } else {
            mCurrentVelocityY = mCurrentVelocityY - 20F;
        }
        mWheelView.getHandler().sendEmptyMessage(1000);
    }
}
