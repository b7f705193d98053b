/*
 * Checks the assorted static helpers on AppUtils one group at a time: class mapping,
 * package-fragment lookup, type helpers, path splitting, sRGB conversion, constraint setup,
 * styleable arrays, small formatting utilities and members reached through AppUtils.INSTANCE. Each
 * test builds its inputs by hand and compares them with hand-worked values.
 */
package app.util

import androidx.constraintlayout.core.LinearSystem
import androidx.constraintlayout.core.widgets.ConstraintWidget
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour.MATCH_PARENT
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer
import com.sparklingapps.sketchai.R
import ed.c_2 as FqName
import java.security.NoSuchAlgorithmException
import java.lang.annotation.Retention
import java.lang.annotation.Target
import javax.crypto.Mac
import org.junit.Assert.*
import org.junit.Test
import vd.TypeConstructor
import vd.b0_2.e as simpleType

class AppUtilsTest {
    @Test
    fun classesMapBetweenPrimitivesAndWrappers() {
        // Int maps to its wrapper Integer, while String has no primitive and stays itself. In the
        // other direction, String gives null.
        assertEquals(Integer::class.java, AppUtils.toWrapperClass(Int::class))
        assertEquals(String::class.java, AppUtils.toWrapperClass(String::class))
        assertEquals(Integer.TYPE, AppUtils.toPrimitiveClass(AppUtils.getKClass(Integer::class.java)))
        assertNull(AppUtils.toPrimitiveClass(String::class))
        // Retention carries a @Target annotation, so reading it yields a real annotation instance
        // whose class must come back as Target.
        val target = Retention::class.java.getAnnotation(Target::class.java) as java.lang.annotation.Annotation
        assertEquals(Target::class.java, AppUtils.toJavaClass(AppUtils.annotationClass(target)))
    }

    @Test
    fun packageFragmentsComeFromEitherKindOfProvider() {
        val fragments = mapOf(FqName("kotlin") to listOf<Any?>("f1", "f2"))
        val optimized = object : gc.e0_2 {
            override fun c(fqName: FqName) = fragments[fqName].orEmpty()
            override fun a(fqName: FqName, packageFragments: MutableCollection<Any?>) { packageFragments.addAll(c(fqName)) }
            override fun b(fqName: FqName) = fqName !in fragments
        }
        val list = arrayListOf<Any?>("old")
        // Fragments are appended after what the list already held.
        AppUtils.collectPackageFragments(optimized, FqName("kotlin"), list)
        assertEquals(listOf("old", "f1", "f2"), list)
        // "nope" has no fragments, so it counts as empty.
        assertTrue(AppUtils.isEmptyPackage(optimized, FqName("nope")))
        val plain = object : gc.c0_2 { override fun c(fqName: FqName) = fragments[fqName].orEmpty() }
        assertEquals(listOf("f1", "f2"), AppUtils.getPackageFragments(plain, FqName("kotlin")))
    }

    @Test
    fun typeHelpersTellValueClassesAndRebuildTypes() {
        val none = hc.h_2()
        fun type(descriptor: Any?) = simpleType(none, TypeConstructor(descriptor), emptyList(), false, null)
        val value = type(gc.e_2(FqName("V"), true))
        val string = type(gc.e_2(FqName("kotlin.String"), false))
        // V, built with true, counts as nullable, and kotlin.String, built with false, does not.
        // dc.p_2.g with true is still false, so the flag alone doesn't decide. A u0_2 holding the
        // V type is nullable too.
        assertTrue(AppUtils.isNullableType(value))
        assertFalse(AppUtils.isNullableType(string))
        assertFalse(AppUtils.isNullableType(type(gc.e_2(dc.p_2.g, true))))
        assertTrue(AppUtils.isNullableType(type(gc.u0_2(listOf(value)))))

        val error = vd.r_2(TypeConstructor(null))
        // Only the error type and a flexible type built over it count as raw or flexible.
        assertFalse(AppUtils.isRawOrFlexible(string))
        assertTrue(AppUtils.isRawOrFlexible(error) && AppUtils.isRawOrFlexible(vd.u_2(error, string)))

        // Without new arguments the same instance comes back. With them the arguments are
        // replaced, and for a flexible type they land in its c part.
        assertSame(string, AppUtils.replaceArgsAndAnnotations(string))
        val args = listOf(vd.c1_2(value))
        assertEquals(args, AppUtils.replaceArgsAndAnnotations(string, args).R0())
        val flexible = vd.u_2(string, value)
        assertEquals(args, (AppUtils.replaceArgsAndAnnotations(flexible, args) as vd.u_2).c.R0())
        // asSimpleType rejects a flexible type with an IllegalStateException.
        val e = assertThrows(IllegalStateException::class.java) { AppUtils.asSimpleType(flexible) }
        assertTrue(e.message!!.startsWith("This is should be simple type"))
    }

    @Test
    fun pathsSplitAndJoin() {
        // Empty segments from doubled or edge slashes are dropped, and joining nothing gives the
        // root "/".
        assertEquals(listOf("a", "b", "c"), AppUtils.splitPathSegments("/a//b/c/"))
        assertEquals("a/b/c", AppUtils.joinPath(listOf("a", "b", "c")))
        assertEquals("/", AppUtils.joinPath(emptyList()))
    }

    @Test
    fun srgbChannelsBecomeLinearAndMidGreyIsAbout18() {
        // Channels are decoded on a 0–100 scale. 10/255 ≈ 0.0392 is under 0.04045, so it takes the
        // linear branch: 0.0392/12.92 × 100 ≈ 0.3035. 128/255 ≈ 0.502 uses
        // ((0.502+0.055)/1.055)^2.4 × 100 ≈ 21.59.
        val linear = listOf(0, 10, 128, 255).map { AppUtils.srgbChannelToLinear(it) }
        assertArrayEquals(floatArrayOf(0f, 0.3035f, 21.586f, 100f), linear.toFloatArray(), 0.001f)
        // 18.4187 is the CIE luminance for L* = 50, that is ((50+16)/116)^3 × 100.
        assertEquals(18.4187f, AppUtils.getMidGrayLuminance(), 0.0001f)
    }

    @Test
    fun matchParentWidgetsArePinnedInsideTheContainer() {
        // In a 400×300 container, margins of 16 left and 24 right give x 16 and width 400−16−24 =
        // 360. A top margin of 10 with no bottom margin gives y 10 and height 290. After solving,
        // the right edge sits at 16 + 360 = 376, and the baseline has no solver variable at this
        // point.
        val widget = ConstraintWidget()
        widget.setHorizontalDimensionBehaviour(MATCH_PARENT)
        widget.setVerticalDimensionBehaviour(MATCH_PARENT)
        widget.mLeft.mMargin = 16
        widget.mRight.mMargin = 24
        widget.mTop.mMargin = 10
        val system = LinearSystem()
        AppUtils.applyConstraints(ConstraintWidgetContainer(0, 0, 400, 300), system, widget)
        assertEquals(listOf(16, 360, 2), listOf(widget.x, widget.width, widget.mHorizontalResolution))
        assertEquals(listOf(10, 290, 2), listOf(widget.y, widget.height, widget.mVerticalResolution))
        assertNull(widget.mBaseline.solverVariable)
        system.minimize()
        assertEquals(16, system.getObjectVariableValue(widget.mLeft))
        assertEquals(376, system.getObjectVariableValue(widget.mRight))

        // A 500 minimum width wins over the 400-wide container, and a baseline distance of 5 puts
        // the baseline at top 10 + 5 = 15.
        widget.setMinWidth(500)
        widget.baselineDistance = 5
        val again = LinearSystem()
        AppUtils.applyConstraints(ConstraintWidgetContainer(0, 0, 400, 300), again, widget)
        assertEquals(500, widget.width)
        again.minimize()
        assertEquals(15, again.getObjectVariableValue(widget.mBaseline))

        // 0b111 contains both bits of 0b101; 0b100 lacks the low bit.
        assertTrue(AppUtils.hasAllFlags(0b111, 0b101))
        assertFalse(AppUtils.hasAllFlags(0b100, 0b101))
    }

    @Test
    fun coordinatorAttributesAreTheLibraryStyleables() {
        // The same ids; aapt v1 numbers the attributes in another order than the code lists them.
        assertArrayEquals(R.styleable.CoordinatorLayout, AppUtils.COORDINATOR_ATTRS.sortedArray())
        assertArrayEquals(R.styleable.CoordinatorLayout_Layout, AppUtils.LAYOUT_PARAMS_ATTRS.sortedArray())
        // layout_gravity must stay first in the order the code lists.
        assertEquals(android.R.attr.layout_gravity, AppUtils.LAYOUT_PARAMS_ATTRS[0])
    }

    @Test
    fun tagsCodesAndAssertions() {
        class Foo : androidx.lifecycle.m_2
        val foo = Foo()
        val sb = StringBuilder()
        // null is written as "null"; an object is written as its simple class name, "{" and its
        // identity hash in hex.
        AppUtils.appendObjectDescription(null, sb)
        AppUtils.appendObjectDescription(foo, sb)
        assertEquals("nullFoo{" + Integer.toHexString(System.identityHashCode(foo)), sb.toString())
        // Expected codes are 0→1, 1→2 and 1000→1001, and 5 maps to 0.
        assertEquals(listOf(1, 2, 1001, 0), listOf(0, 1, 1000, 5).map { AppUtils.mapModeToCode(it) })
        // The message is formatted with the arguments and prefixed with "hardAssert failed: ".
        val e = assertThrows(AssertionError::class.java) { AppUtils.assertTrue(false, "x=%d", 5) }
        assertEquals("hardAssert failed: x=5", e.message)
        assertEquals(0, AppUtils.EMPTY_BYTES.size)
    }

    @Test
    fun macsComeFromTheGivenProviderOrAnyOne() {
        assertEquals("HmacSHA256", AppUtils.INSTANCE.b("HmacSHA256", null).algorithm)
        // Mac.getInstance takes the first installed provider that supplies HmacSHA1; that provider
        // is then passed in explicitly.
        val provider = Mac.getInstance("HmacSHA1").provider
        assertSame(provider, AppUtils.INSTANCE.b("HmacSHA1", provider).provider)
        assertThrows(NoSuchAlgorithmException::class.java) { AppUtils.INSTANCE.b("NoSuchMac", null) }
    }

    @Test
    fun libraryCallbacks() {
        // zza_2 must return true. c_5 must call R2 once on an s4.q_2 and raise ClassCastException
        // when given a String.
        assertEquals(true, AppUtils.INSTANCE.zza_2())
        var calls = 0
        AppUtils.INSTANCE.c_5(object : s4.q_2 { override fun R2() { calls++ } })
        assertEquals(1, calls)
        assertThrows(ClassCastException::class.java) { AppUtils.INSTANCE.c_5("x") }
        assertNotSame(AppUtils.INSTANCE.e(0, 1), AppUtils.INSTANCE.e(0, 1))
    }
}
