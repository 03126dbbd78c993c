/*
 * Opens the device camera, shows its preview on a SurfaceView, and takes one still photo when the
 * capture button is pressed. The preview starts only in surfaceCreated, because the camera needs a
 * ready display holder before startPreview. The decoded photo is passed back through the static
 * bitmap field, not the result Intent. The caller must therefore read that field after RESULT_OK.
 * The camera is released in onDestroy on every exit.
 */
package com.dalralia.attendancesystem.Activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.dalralia.attendancesystem.CustomTextViewBold;
import com.dalralia.attendancesystem.R;

import java.io.IOException;

/**
 * Camera preview with a capture button. The taken photo is left in the static bitmap for the
 * caller, which gets RESULT_OK; back leaves RESULT_CANCELED.
 */
public class CustomCameraActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * Shared across activities and read by the caller after this screen closes. It is reset to
     * null on each launch, and BitmapFactory also leaves it null if the bytes cannot be decoded.
     */
    public static Bitmap bitmap;
    Camera camera;
    CustomTextViewBold captureBTN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_camera);
        // A photo from an earlier capture must not be taken for this one.
        bitmap = null;
        // Opened before the surface callback is registered, so the camera exists by the time
        // surfaceCreated runs.
        camera = Camera.open();
        ((SurfaceView) findViewById(R.id.cameraSV)).getHolder().addCallback(this);
        captureBTN = findViewById(R.id.captureBTN);
        captureBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled so a second tap cannot start another capture while the first is in
                // progress. The screen finishes after the picture, so the button is never
                // re-enabled.
                captureBTN.setEnabled(false);
                camera.takePicture(null, null, new Camera.PictureCallback() {
                    @Override
                    public void onPictureTaken(byte[] data, Camera camera) {
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            }
        });
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            // On failure the preview stays blank and the error is only logged.
            Log.e("camera", "" + e.getMessage());
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // onDestroy follows finish both after a capture and after back, so the camera is released
        // on either path.
        camera.release();
    }
}
