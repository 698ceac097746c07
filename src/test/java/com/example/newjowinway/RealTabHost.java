/*
 * Registers shadows that add nothing of their own for TabHost and its TabSpec, for ActivityGroup
 * (on top of ShadowActivity) and for TabActivity (on top of Group), so the framework code of these
 * classes runs under Robolectric. LocalActivityManager gets one override, startActivity, which
 * runs the framework body and then links the started child to the manager's parent activity.
 */
package com.example.newjowinway;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** Lets TabHost, ActivityGroup and TabActivity run their own code under Robolectric. */
public class RealTabHost {
    @Implements(TabHost.class)
    public static class Host extends ShadowViewGroup {}

    @Implements(TabHost.TabSpec.class)
    public static class Spec {}

    @Implements(ActivityGroup.class)
    public static class Group extends ShadowActivity {}

    @Implements(TabActivity.class)
    public static class Tabs extends Group {}

    @Implements(LocalActivityManager.class)
    public static class Manager {
        @RealObject LocalActivityManager real;

        @Implementation
        protected Window startActivity(String id, Intent intent) {
            // The @Direct reflector runs the framework body; calling real.startActivity here would
            // come back into this shadow method.
            Window w = reflector(ManagerReflector.class, real).startActivity(id, intent);
            Activity parent = ReflectionHelpers.getField(real, "mParent");
            // Only after the real start does getActivity(id) return the child; its shadow is then
            // given the manager's mParent, so the child's getParent() is the group.
            Shadows.shadowOf(real.getActivity(id)).setParent(parent);
            return w;
        }
    }

    @ForType(LocalActivityManager.class)
    interface ManagerReflector {
        @Direct
        Window startActivity(String id, Intent intent);
    }
}
