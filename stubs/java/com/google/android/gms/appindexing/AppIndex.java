// Stand-in for play-services-appindexing's AppIndex (not served by any registry). Only AppIndex.API
// is named, at AttendanceActivity.turnGPSOn2(), which nothing calls; it is null here.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api<Api.ApiOptions.NoOptions> API = null;
}
