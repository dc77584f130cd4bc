/*
 * A JUnit rule that sets the host up in before() and, in after(), undoes only the server and its
 * URL property. The key store, Firebase and the emptied image loader stay as they are. Tests reach
 * the running server through the server field.
 */
package uz.vizzano.sifatnazoratchi

import android.content.Context
import android.os.Looper
import android.os.Message
import androidx.test.core.app.ApplicationProvider
import coil3.SingletonImageLoader
import com.google.firebase.FirebaseApp
import org.junit.rules.ExternalResource
import org.robolectric.util.ReflectionHelpers
import uz.vizzano.sifatnazoratchi.stub.FakeAndroidKeyStore
import uz.vizzano.sifatnazoratchi.stub.StubServer

/**
 * Prepares the host before the activity starts (order it before the compose rule): the key store
 * stand-in, the stand-in server with the app's one server setting pointed at it, Firebase's start
 * (a device runs the manifest's FirebaseInitProvider; Robolectric creates no providers), an empty
 * image cache (the image loader and its disk cache outlive a test, and a later stand-in may reuse a
 * port, so a picture could be answered from the cache), and the removal of CrashGuard's re-entered
 * `Looper.loop()`, which Robolectric can't run (it drives the main looper itself, so that task
 * would hold the test's thread forever).
 */
class AppHostRule : ExternalResource() {
    /**
     * Assigned in before(). Read any earlier, it throws, as lateinit does.
     */
    lateinit var server: StubServer

    override fun before() {
        FakeAndroidKeyStore.install()
        server = StubServer()
        // start() returns the base URL, and the property hands it to the app.
        System.setProperty("sifat.api.baseUrl", server.start())
        val context = ApplicationProvider.getApplicationContext<Context>()
        FirebaseApp.initializeApp(context)
        // Cleared through the current loader before reset() drops that loader. A loader with no
        // disk cache skips the clear.
        SingletonImageLoader.get(context).diskCache?.clear()
        SingletonImageLoader.reset()
        dropNestedMainLoop()
    }

    override fun after() {
        server.stop()
        System.clearProperty("sifat.api.baseUrl")
    }

    /**
     * Walks the queue's pending messages, a singly linked list that starts at mMessages and
     * continues through each next field. It unlinks every message whose callback class name
     * contains CrashGuard. previous is the last kept message. For A, then a CrashGuard message,
     * then B, A's next becomes B and previous stays A, so two matches in a row are both removed.
     */
    private fun dropNestedMainLoop() {
        val queue = Looper.getMainLooper().queue
        var previous: Message? = null
        var message = ReflectionHelpers.getField<Message?>(queue, "mMessages")
        while (message != null) {
            val next = ReflectionHelpers.getField<Message?>(message, "next")
            // Messages without a callback are kept.
            if (message.callback?.javaClass?.name?.contains("CrashGuard") == true) {
                if (previous == null) ReflectionHelpers.setField(queue, "mMessages", next)
                else ReflectionHelpers.setField(previous, "next", next)
            } else {
                previous = message
            }
            message = next
        }
    }
}
