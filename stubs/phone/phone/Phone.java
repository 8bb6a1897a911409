// The start: runs the app under Robolectric as a phone would, with the host stand-ins beside it. It opens the
// activity that the manifest names MAIN/LAUNCHER and lets its preview draw, then attaches each screen saver
// that the manifest declares, gives it its surface, lets frames draw and stops the dream. The launcher screen
// and one frame of each dream are written as PNG files under target/.
package phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.service.dreams.DreamService;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Phone {
    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageManager packages = context.getPackageManager();

        Intent launch = packages.getLaunchIntentForPackage(context.getPackageName());
        ActivityController<? extends Activity> launcher = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup();
        View screen = launcher.get().getWindow().getDecorView();
        ShadowTextureView preview = ShadowTextureView.of(find(screen));
        preview.surface();
        preview.frameAfter(3);
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        write(shot, "launcher");
        launcher.pause().stop().destroy();

        for (ResolveInfo dream : packages.queryIntentServices(new Intent(DreamService.SERVICE_INTERFACE), 0)) {
            DreamHost host = new DreamHost(
                    Class.forName(dream.serviceInfo.name).asSubclass(DreamService.class)).attach();
            ShadowTextureView display = ShadowTextureView.of(find(host.activity().getWindow().getDecorView()));
            display.surface();
            Bitmap frame = display.frameAfter(10);
            host.detach();
            display.destroySurface();
            host.destroy();
            write(frame, dream.serviceInfo.name.substring(dream.serviceInfo.name.lastIndexOf('.') + 1));
        }
    }

    private static TextureView find(View view) {
        if (view instanceof TextureView) {
            return (TextureView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextureView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void write(Bitmap bitmap, String name) throws IOException {
        File file = new File("target", name + ".png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
