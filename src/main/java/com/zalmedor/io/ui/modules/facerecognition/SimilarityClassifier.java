package com.zalmedor.io.ui.modules.facerecognition;

public interface SimilarityClassifier {
    /** A result describing what was recognized. */
    class Recognition {
        /** A unique identifier for what has been recognized. */
        private final String id;

        /** Display name for the recognition. */
        private final String title;

        /** The distance of the recognition. */
        private final Float distance;

        /** Optional extra data attached to the recognition. */
        private Object extra;

        public Recognition(
                final String id, final String title, final Float distance) {
            this.id = id;
            this.title = title;
            this.distance = distance;
            this.extra = null;
        }

        public Object getExtra() {
            return this.extra;
        }

        public void setExtra(Object extra) {
            this.extra = extra;
        }

        @Override
        public String toString() {
            String resultString = "";
            if (id != null) {
                resultString += "[" + id + "] ";
            }

            if (title != null) {
                resultString += title + " ";
            }


            if (distance != null) {
                resultString += String.format("(%.1f%%) ", distance * 100.0f);
            }
            return resultString.trim();
        }
    }
}
