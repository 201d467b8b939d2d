// Stand-in for com.imagepicker.LifeCycleCallBackManager (image-picker library): that library is
// not served by any registry reachable here. The host forwards its results to this.
package com.imagepicker;

import android.content.Intent;

public interface LifeCycleCallBackManager {
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
