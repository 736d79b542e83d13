/*
 * Stand-in for ExoPlayer's RTMP extension factory (extension-rtmp), which is not served at
 * 2.14.2 and needs the native librtmp. Its data sources refuse to open, so an rtmp:// stream ends
 * in a player error instead of playing.
 */
package com.google.android.exoplayer2.ext.rtmp;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.BaseDataSource;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public final class RtmpDataSourceFactory implements DataSource.Factory {

    @Override
    public DataSource createDataSource() {
        return new BaseDataSource(/* isNetwork= */ true) {
            @Override
            public long open(DataSpec dataSpec) throws IOException {
                throw new IOException("RTMP is not available: " + dataSpec.uri);
            }

            @Override
            public int read(byte[] buffer, int offset, int length) {
                return -1;
            }

            @Override
            public Uri getUri() {
                return null;
            }

            @Override
            public void close() {
            }
        };
    }
}
