/*
 * Drives a fling on the WheelView as a repeating timer task. Each run moves the wheel's
 * totalScrollY by a step taken from currentVelocity, brings the velocity 20 closer to zero and
 * sends message 1000 to the wheel's handler. Once the speed is 20 or less, it calls the wheel's
 * cancelFuture and sends message 2000 instead.
 */
package com.android.sensu.medical.widget.pickerview.lib;

import java.util.TimerTask;

final class InertiaTimerTask extends TimerTask {
    float currentVelocity;//速度
    final float velocityY;//初次加速度
    final WheelView loopView;

    InertiaTimerTask(WheelView loopview, float initialVelocity) {
        this.loopView = loopview;
        this.velocityY = initialVelocity;
        // Integer.MAX_VALUE marks that the first run has not yet chosen a starting speed from
        // velocityY.
        currentVelocity = Integer.MAX_VALUE;
    }

    @Override
    public final void run() {
        if (currentVelocity == Integer.MAX_VALUE) {
            //若currentVelocity值是默认值
            if (Math.abs(velocityY) > 2000F)//初次加速度 > 2000
            {
                if (velocityY > 0.0F) {
                    //若向上滚,currentVelocity为2000
                    currentVelocity = 2000F;
                } else {
                    //向下滚,currentVelocity为-2000
                    currentVelocity = -2000F;
                }
            } else {
                //如果加速度小于2000,则currentVelocity为初次加速度
                currentVelocity = velocityY;
            }
        }

        if (Math.abs(currentVelocity) >= 0.0F && Math.abs(currentVelocity) <= 20F) {
            //当速度为0~20时结束
            loopView.cancelFuture();
            loopView.handler.sendEmptyMessage(2000);
            return;
        }
        //每个TimerTask运动为间隔10毫秒
        int i = (int) ((currentVelocity * 10F) / 1000F);

        // A positive velocity lowers totalScrollY.
        loopView.totalScrollY -= i;

        if (!loopView.isLoop) {
            float itemHeight = loopView.itemHeight;
            float top = -loopView.initPosition * itemHeight;
            float bottom = (loopView.getItemsCount() - 1 - loopView.initPosition) * itemHeight;
            // Within 0.3 of an item of either end, that bound becomes the position from before
            // this step, so the clamp below undoes the step and the wheel halts at that edge.
            if (loopView.totalScrollY - (double) itemHeight * 0.3D < (double) top) {
                top = loopView.totalScrollY + i;
            } else if (loopView.totalScrollY + (double) itemHeight * 0.3D > (double) bottom) {
                bottom = loopView.totalScrollY + i;
            }

            if (loopView.totalScrollY <= top) {
                // The decay below brings 40 down to 20 (and -40 up to -20), so the next run ends
                // the fling.
                currentVelocity = 40F;
                loopView.totalScrollY = (int) top;
            } else if (loopView.totalScrollY >= bottom) {
                loopView.totalScrollY = (int) bottom;
                currentVelocity = -40F;
            }
        }
        //控制每时段的加速度,使其更加靠近真实的场景
        if (currentVelocity < 0.0F) {
            currentVelocity += 20F;
        } else {
            currentVelocity -= 20F;
        }

        loopView.handler.sendEmptyMessage(1000);
    }
}
