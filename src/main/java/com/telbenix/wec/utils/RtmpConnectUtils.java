/*
 * Holds a lazily created shared instance with a public hasSent flag; StopPublishOrListen has an
 * empty body.
 */
package com.telbenix.wec.utils;

public class RtmpConnectUtils {

        private static RtmpConnectUtils instance = null;

        public static RtmpConnectUtils getInstance() {
            if (instance == null)
                instance = new RtmpConnectUtils();
            return instance;
        }

        public boolean hasSent = false;

        public void StopPublishOrListen(boolean isFromCall) {

        }

}
