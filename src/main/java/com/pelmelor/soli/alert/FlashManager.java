/*
 * Blinks the camera torch a set number of times when run, blocking its thread for the whole
 * pattern: with 500 ms on, 500 ms off and 5 times, run takes about five seconds. Each run opens
 * the camera itself and releases it in the finally block, so a run started while the camera is
 * held elsewhere fails at Camera.open before any flash.
 */
package com.pelmelor.soli.alert;

import android.hardware.Camera;

// Flashes the camera light: on for onLength ms, off for offLength ms, times times
public class FlashManager implements Runnable {

    private int onLength, offLength, times;
    private boolean isOnThisRingerMode;

    private FlashManager(int onLength, int offLength, int times, boolean isOnThisRingerMode) {
        this.onLength = onLength;
        this.offLength = offLength;
        this.times = times;
        this.isOnThisRingerMode = isOnThisRingerMode;
    }

    public static FlashManager getInstance(int onLength, int offLength, int times, boolean isOnThisRingerMode) {
        return new FlashManager(onLength, offLength, times, isOnThisRingerMode);
    }

    @Override
    public void run() {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        try {
            // The ringer-mode flag is fixed at construction, so when it is false the camera is
            // opened and released without a flash; times of zero or less also give none.
            for (int i = 0; isOnThisRingerMode && i < times; i++) {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(parameters);
                Thread.sleep(onLength);
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(parameters);
                Thread.sleep(offLength);
            }
        } catch (InterruptedException e) {
            // Stop flashing; releasing the camera turns the light off
        } finally {
            camera.release();
        }
    }
}
