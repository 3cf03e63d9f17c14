/*
 * Draws a live level meter on a SurfaceView while recording. A background thread keeps redrawing
 * symmetric vertical bars whose random heights scale with the volumn value that callers update
 * through setVolumn. start and stop toggle a shared flag that the thread's loop polls, and stop
 * can clear the surface afterwards.
 */
package com.ixvivel.libs.voice;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceView;

import java.util.Random;

public class AudioProcess {
    /**
     * Read by the drawing thread on every frame; stop resets it to 0.
     */
    public double volumn;
    private boolean isRecording = false;
    DrawThread drawThread;

    public boolean isReturnBg = true;

    /**
     * 录音结束时重画背景
     * @param isReturnBg 是否录音结束时重画背景
     */
    public void setReturnBg(boolean isReturnBg) {
        this.isReturnBg = isReturnBg;
    }
    public void setVolumn(double volumn) {
        this.volumn = volumn;
    }

    /**
     * Each start needs a stop before it, because stop drops the thread so the next start builds a
     * new one, and a Thread can only be started once.
     */
    public void start(SurfaceView sfvSurfaceView) {
        isRecording = true;
        if (drawThread == null) {
            drawThread = new DrawThread(sfvSurfaceView);
        }
        drawThread.start();
    }

    public void stop(SurfaceView sfvSurfaceView) {
        // Clearing this flag is what ends the drawing loop, since run never checks the interrupt.
        isRecording = false;
        volumn = 0;
        if(isReturnBg){
            returnBg(sfvSurfaceView);
        }
        if (drawThread != null) {
            try {
                drawThread.interrupt();
                drawThread = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * lockCanvas returns null when the surface is not ready, and then nothing is cleared.
     */
    public void returnBg(SurfaceView sfvSurfaceView) {
        Canvas canvas = sfvSurfaceView.getHolder().lockCanvas(
                new Rect(
                        0,
                        0,
                        sfvSurfaceView.getWidth(),
                        sfvSurfaceView.getHeight()));
        if (canvas != null) {
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//透明
            sfvSurfaceView.getHolder().unlockCanvasAndPost(canvas);
        }
    }

    class DrawThread extends Thread {
        private SurfaceView sfvSurfaceView;
        private Paint mPaint;
        Random random = new Random();

        public DrawThread(SurfaceView surfaceView) {
            sfvSurfaceView = surfaceView;
            mPaint = new Paint();
            mPaint.setColor(0xff39b0ed);
            mPaint.setStrokeWidth(5);
            mPaint.setAntiAlias(true);
        }

        @Override
        public void run() {
            while (isRecording) {
                SimpleDraw(volumn);
            }
        }

        private void SimpleDraw(double volumn) {
            Canvas canvas = sfvSurfaceView.getHolder().lockCanvas(
                    new Rect(
                            0,
                            0,
                            sfvSurfaceView.getWidth(),
                            sfvSurfaceView.getHeight()));
            if (canvas != null) {
                canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);//透明
                int canvasWidth = sfvSurfaceView.getWidth();
                int canvasHeight = sfvSurfaceView.getHeight();
                for (int i = 0; i < canvasWidth; i++) {//每隔15像素画一条以中线对称的竖线
                    // Bar half-height is a random amount up to 1 + volumn, plus 5 pixels; with
                    // height 100, volumn 20 and a random 0.5, (int)(50 - 10.5) - 5 gives 34, so
                    // the bar runs from y 34 to y 66.
                    int lineHeight = (int) ((canvasHeight >> 1) - random
                            .nextDouble() * (1 + volumn)) - 5;
                    canvas.drawLine(i * 15, canvasHeight >> 1, i * 15,
                            lineHeight, mPaint);
                    canvas.drawLine(i * 15, canvasHeight >> 1, i * 15,
                            canvasHeight - lineHeight, mPaint);
                }
                sfvSurfaceView.getHolder().unlockCanvasAndPost(canvas);
            }
        }
    }
}
