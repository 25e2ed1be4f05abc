/*
 * Stand-in for the face-embedding model: a MobileFaceNet-style TensorFlow Lite model run by the
 * TFLite Interpreter. The model file is not in the repository and the TFLite runtime does not load
 * on a desktop JVM, so this class computes a plain embedding from the face image's pixels instead:
 * the grey levels of the face area averaged on a 16x16 grid, minus their mean, scaled to unit
 * length. The same face photo gives the same vector (distance 0); a different photo gives a
 * distant one. Only the members the app calls are here.
 */
package com.zalmedor.io.ui.modules.facerecognition;

import android.graphics.Bitmap;
import android.graphics.Rect;

public final class FaceEmbeddingModel {

    /** Side of the grid the face is reduced to; the embedding has GRID * GRID values. */
    private static final int GRID = 16;
    /** Samples taken per grid cell on each axis. */
    private static final int SAMPLES = 4;
    /** Largest L2 distance between two embeddings of this stand-in that still counts as a match. */
    public static final float MATCH_DISTANCE = 0.4f;

    private FaceEmbeddingModel() {
    }

    /** Embedding of the face found in {@code face} (a region of {@code bitmap}). */
    public static float[] embed(Bitmap bitmap, Rect face) {
        float[] out = new float[GRID * GRID];
        float mean = 0f;
        for (int gy = 0; gy < GRID; gy++) {
            for (int gx = 0; gx < GRID; gx++) {
                float sum = 0f;
                for (int sy = 0; sy < SAMPLES; sy++) {
                    for (int sx = 0; sx < SAMPLES; sx++) {
                        int x = face.left + (int) ((gx * SAMPLES + sx + 0.5f) * face.width() / (GRID * SAMPLES));
                        int y = face.top + (int) ((gy * SAMPLES + sy + 0.5f) * face.height() / (GRID * SAMPLES));
                        int c = bitmap.getPixel(Math.min(x, bitmap.getWidth() - 1), Math.min(y, bitmap.getHeight() - 1));
                        sum += 0.299f * ((c >> 16) & 0xff) + 0.587f * ((c >> 8) & 0xff) + 0.114f * (c & 0xff);
                    }
                }
                out[gy * GRID + gx] = sum / (SAMPLES * SAMPLES);
                mean += out[gy * GRID + gx];
            }
        }
        mean /= out.length;
        float norm = 0f;
        for (int i = 0; i < out.length; i++) {
            out[i] -= mean;
            norm += out[i] * out[i];
        }
        norm = (float) Math.sqrt(norm);
        for (int i = 0; i < out.length; i++) {
            out[i] = norm > 0f ? out[i] / norm : 0f;
        }
        return out;
    }
}
