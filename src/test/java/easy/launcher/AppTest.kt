/*
 * Sets up the base for the app's Robolectric tests. AppRunner switches on content-provider
 * installation before each test, so the app's startup initializers run when the application
 * starts. AppTest collects every Timber message of the started app into log, and events() filters
 * those lines. After each test it stops Koin and removes the trees, so the next test's app start
 * begins clean. stubBilling replaces the BillingService in Koin with one built on the stub billing
 * client.
 */
package easy.launcher

import com.android.billingclient.api.StubBillingClient
import com.ralvolia.core.iap.BillingService
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.junit.runners.model.FrameworkMethod
import org.koin.core.context.loadKoinModules
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox
import timber.log.Timber
import java.io.File
import java.lang.reflect.Method

/** Installs the manifest's providers (App Startup) before Application.onCreate, as a device does. */
class AppRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val environment = (sandbox as AndroidSandbox).testEnvironment
        // The setter is looked up by name at run time, so if the environment class lacks it this
        // throws and the test fails before it starts.
        environment.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(environment, true)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }
}

/** The started app, with its log lines collected in [log]; [stubBilling] plugs in the billing stand-in. */
@RunWith(AppRunner::class)
abstract class AppTest {
    val app: LauncherApplication get() = RuntimeEnvironment.getApplication() as LauncherApplication
    /**
     * JUnit makes a new instance per test, so each test starts with an empty list; only messages
     * are kept, not tags, priorities or throwables.
     */
    val log = mutableListOf<String>()
    private val tree = object : Timber.Tree() {
        override fun log(priority: Int, tag: String?, message: String, t: Throwable?) { log += message }
    }

    @Before fun plantLog() = Timber.plant(tree)

    @After fun stop() {
        // Koin's context is global, so without this the next test's app start would find Koin
        // already started.
        stopKoin()
        Timber.uprootAll()
    }

    /**
     * The trailing space keeps a name from matching events whose names merely begin with it, such
     * as app_start against app_start_x.
     */
    fun events(name: String) = log.filter { it.startsWith("event: $name ") }

    /**
     * client is only set when BillingService calls the factory lambda. If that has not happened by
     * the return, reading client throws UninitializedPropertyAccessException. The catalogue path
     * is relative to the working directory.
     */
    fun stubBilling(): StubBillingClient {
        lateinit var client: StubBillingClient
        val service = BillingService(app) { StubBillingClient(File("stubs/billing/catalogue.json").readText(), it).also { client = it } }
        loadKoinModules(module { single { service } })
        return client
    }
}
