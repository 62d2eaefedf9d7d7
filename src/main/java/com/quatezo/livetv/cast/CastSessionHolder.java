package com.quatezo.livetv.cast;

import android.content.Context;

import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

// The media client of the current cast session; CastContext needs Google Play services.
public class CastSessionHolder {
    public RemoteMediaClient remoteMediaClient;

    public CastSessionHolder(Context context) {
        remoteMediaClient = CastContext.getSharedInstance(context).getSessionManager().getCurrentCastSession().getRemoteMediaClient();
    }
}
