/*
 * Finds every view binding class beside ActionButtonBinding by listing its class directory and
 * inflates each one into a new parent through reflection. It then checks the views each binding
 * exposes. A second test clears each child view's id in turn and expects bind to fail with a
 * message naming that view's resource.
 */
package app.ui.binding

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.viewbinding.ViewBinding
import java.io.File
import java.lang.reflect.InvocationTargetException
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ViewBindingsTest {
    private val context = ContextThemeWrapper(
        RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat)

    /** Every binding class, each inflated (attached) into a fresh parent. */
    private fun inflateAll(): List<Pair<ViewBinding, Class<*>>> =
        File(ActionButtonBinding::class.java.getResource("ActionButtonBinding.class")!!.toURI()).parentFile.list()!!
            .filter { it.matches(Regex("\\w+Binding\\d?\\.class")) }
            .map { Class.forName("app.ui.binding." + it.removeSuffix(".class")) }
            .map { cls ->
                val inflate = cls.methods.single { it.name.startsWith("inflate") && it.parameterCount == 3 }
                // A fresh FrameLayout for each class, so the parent check shows that this binding
                // attached its own root.
                val parent = FrameLayout(context)
                // The inflate method is static, hence the null receiver; true attaches the root to
                // the parent.
                val binding = inflate(null, LayoutInflater.from(context), parent, true) as ViewBinding
                assertSame(cls.name, parent, binding.root.parent)
                binding to cls
            }

    /**
     * Public fields whose type is a View, each paired with its value in this binding.
     */
    private fun children(binding: ViewBinding) = binding.javaClass.fields
        .filter { View::class.java.isAssignableFrom(it.type) }
        .map { it to it.get(binding) as View }

    @Test
    fun eachBindingInflatesItsLayoutWithTheDeclaredViews() {
        val all = inflateAll()
        // The number of binding classes found; adding or removing a layout binding changes it.
        assertEquals(61, all.size)
        for ((binding, cls) in all) {
            assertTrue(cls.name, cls.getMethod("getRoot").returnType.isInstance(binding.root))
            for ((field, view) in children(binding)) {
                assertTrue("${cls.name}.${field.name}", field.type.isInstance(view))
                // Each field holds either the root or the view found under the root by its own id.
                assertTrue(view === binding.root || binding.root.findViewById<View>(view.id) === view)
            }
        }
    }

    @Test
    fun bindNamesTheFirstMissingView() {
        for ((binding, cls) in inflateAll()) {
            val root = binding.root
            val bind = cls.getMethod("bind", View::class.java)
            for ((field, view) in children(binding).filter { it.second !== root }) {
                val id = view.id
                // With its id cleared, bind can no longer find this view, so it is the only one
                // missing.
                view.id = View.NO_ID
                val e = try {
                    // bind is static; reflection wraps anything it throws in
                    // InvocationTargetException, so the cause is the real error.
                    bind(null, root); null
                } catch (e: InvocationTargetException) { e.cause }
                assertTrue("${cls.name}.${field.name}", e is NullPointerException)
                assertEquals("Missing required view with ID: " + context.resources.getResourceName(id), e!!.message)
                // Restores the id so the next field's check again has exactly one view missing.
                view.id = id
            }
        }
    }
}
