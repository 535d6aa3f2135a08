/*
 * Registers two component factories in the application's DI context and checks how scopes share
 * them. The activity scope builds TestActivityComponent and hands the same instance to a view
 * implementing ApiContext and to a fragment of that activity. That component's app property equals
 * what the application scope provides. The application scope alone cannot supply the activity
 * component and throws IllegalStateException, as does the scope of a destroyed activity. A new
 * activity then gets a different component. initialize() is called before any configuration.
 */
package com.vk.di

import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.vk.di.api.ApiContext
import com.vk.di.component.ActivityComponent
import com.vk.di.component.AppComponent
import com.vk.di.context.activityDiContext
import com.vk.di.context.applicationDiContext
import com.vk.di.context.configuraton.configure
import com.vk.di.context.diContext
import com.vk.di.context.fragmentDiContext
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

interface TestAppComponent : AppComponent

interface TestActivityComponent : ActivityComponent {
    /**
     * Resolved from the provider when the component is built, so the test can check it against the
     * application scope's instance.
     */
    val app: TestAppComponent
}

@RunWith(RobolectricTestRunner::class)
class DiInitTest {
    @Test
    fun scopesHandOutComponentsOfTheirKindAndAskTheirParents() {
        initialize()
        val application = RuntimeEnvironment.getApplication()
        application.applicationDiContext().configure {
            register(TestAppComponent::class) { object : TestAppComponent {} }
            // The factory receives a provider, through which it asks for TestAppComponent when
            // building the activity component.
            register(TestActivityComponent::class) { provider ->
                object : TestActivityComponent {
                    override val app = provider.get(TestAppComponent::class)
                }
            }
        }
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val activity = controller.get()
        val fragment = Fragment()
        // commitNow attaches the fragment synchronously, so fragmentDiContext can reach its
        // activity at once.
        activity.supportFragmentManager.beginTransaction().add(fragment, "f").commitNow()
        // An anonymous View that also implements ApiContext, which is what diContext() is called
        // on.
        val view = object : View(activity), ApiContext {}

        val component = diComponent(activity.activityDiContext(), TestActivityComponent::class)
        assertSame(component, diComponent(view.diContext(), TestActivityComponent::class))
        assertSame(component, diComponent(fragment.fragmentDiContext(), TestActivityComponent::class))
        assertSame(diComponent(application.applicationDiContext(), TestAppComponent::class), component.app)

        val missing = runCatching { diComponent(application.applicationDiContext(), TestActivityComponent::class) }
        assertTrue(missing.exceptionOrNull() is IllegalStateException)

        // The scope is captured before destruction so it can be queried after the activity is
        // gone.
        val oldScope = activity.activityDiContext()
        controller.pause().stop().destroy()
        assertTrue(runCatching { diComponent(oldScope, TestActivityComponent::class) }.exceptionOrNull() is IllegalStateException)
        val next = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // A fresh activity gets its own component, not the destroyed activity's instance.
        assertNotSame(component, diComponent(next.activityDiContext(), TestActivityComponent::class))
    }
}
