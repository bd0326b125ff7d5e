// Stand-in for the Facebook SDK's Sharer: the result of a share dialog.
package com.facebook.share;

public interface Sharer {

    class Result {
        private final String postId;

        public Result(String postId) {
            this.postId = postId;
        }

        /** The id of the created post, or null when nothing was posted (a message). */
        public String getPostId() {
            return postId;
        }
    }
}
