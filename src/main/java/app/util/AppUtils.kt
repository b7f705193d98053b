/*
 * Holds a mixed set of static helpers in the companion object, plus a few interface
 * implementations on the class itself. The coroutine helpers either run a block in a merged
 * context or start it as a new job. When they run a block in a merged context, they pick one of
 * three paths by comparing the old and new contexts. When they start a new job,
 * Dispatchers.Default is added only if the scope supplies no interceptor. Other helper groups
 * convert between Java classes and KClass, test and rebuild type objects, handle path strings,
 * sRGB channel values and flag masks, and pin MATCH_PARENT widgets in a constraint solver. Shared
 * state lives only in companion fields such as the mutable flags array and the two separately
 * built instances INSTANCE and DEFAULT.
 */
package app.util

import com.sparklingapps.sketchai.R

import java.lang.annotation.Annotation
import java.security.NoSuchAlgorithmException
import java.security.Provider
import java.util.ArrayList

import javax.crypto.Mac

import androidx.constraintlayout.core.LinearSystem
import androidx.constraintlayout.core.widgets.ConstraintWidget
import androidx.constraintlayout.core.widgets.ConstraintWidget.DimensionBehaviour
import androidx.constraintlayout.core.widgets.ConstraintWidgetContainer

import kotlin.coroutines.Continuation
import kotlin.coroutines.ContinuationInterceptor
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted
import kotlin.coroutines.intrinsics.intercepted
import kotlin.jvm.internal.ClassBasedDeclarationContainer
import kotlin.jvm.internal.Reflection
import kotlin.math.pow
import kotlin.reflect.KClass

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.InternalCoroutinesApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.internal.resumeCancellableWith

import w5.el
import w5.lc2
import w5.nr0
import w5.rv2
import w5.uv2
import w5.x90

/**
 * Implements several interfaces at once; most overrides at the bottom of the class do nothing or
 * return a fixed kind of value.
 */
class AppUtils :
    j6.n1_2,
    x90,
    uv2,
    nr0,
    lc2 {

    constructor()

    /**
     * The Int argument is neither stored nor read, so this builds the same state as the
     * no-argument constructor.
     */
    constructor(i: Int)

    companion object {
        @JvmField
        val mutex = el(1)

        @JvmField
        val INSTANCE = AppUtils()

        @JvmField
        val EMPTY_BYTES = ByteArray(0)

        // Runs the block in the given context, dispatching only when the dispatcher changes.
        @OptIn(InternalCoroutinesApi::class)
        @JvmStatic
        fun runWithContext(context: CoroutineContext, block: Function2<Any?, Any?, Any?>, completion: Continuation<Any?>): Any? {
            // completion's context is the baseline; comparing it by identity later decides whether
            // any context switch happens.
            val oldContext = completion.context
            // If folding context with ge.s_2.a gives false, the two contexts are joined with plus,
            // where elements of context replace same-key elements of oldContext; otherwise
            // ge.r_2.a merges them.
            val newContext: CoroutineContext = if (!context.fold(
                    false,
                    ge.s_2.a
                )
            ) oldContext.plus(context) else ge.r_2.a(oldContext, context, false)
            val job = newContext[Job]
            // The block never runs when the context's job is no longer active; its cancellation
            // exception is thrown first.
            if (job != null && !job.isActive) throw job.getCancellationException()
            val result: Any?
            if (newContext === oldContext) {
                // An identical context needs no switch, so the block runs at once under a je.p_2
                // wrapper of completion, and whatever it returns, including COROUTINE_SUSPENDED,
                // becomes result.
                val coroutine = je.p_2(completion, newContext)
                result = f.c_2.o(coroutine, coroutine, block)
            } else {
                // Same value under ContinuationInterceptor.Key means no dispatch is needed. The
                // thread context saved by je.r_2.b is restored in the finally, even when the block
                // throws.
                if (newContext[ContinuationInterceptor.Key] == oldContext[ContinuationInterceptor.Key]) {
                    val coroutine = ge.i1_2(completion, newContext)
                    val oldState = je.r_2.b(newContext, null)
                    try {
                        result = f.c_2.o(coroutine, coroutine, block)
                    } finally {
                        je.r_2.a(newContext, oldState)
                    }
                } else {
                    val coroutine = ge.d0_2(completion, newContext)
                    try {
                        // If starting the block fails, the coroutine is resumed with the failure
                        // and the exception is still rethrown, so both the coroutine and the
                        // caller see it.
                        val start = (block as suspend Any?.() -> Any?).createCoroutineUnintercepted(coroutine, coroutine)
                        start.intercepted().resumeCancellableWith(Result.success(Unit))
                    } catch (e: Throwable) {
                        coroutine.resumeWith(Result.failure(e))
                        throw e
                    }
                    // Once the block has been started through its new dispatcher, result is read
                    // from coroutine.L() and then checked against COROUTINE_SUSPENDED below.
                    result = coroutine.L()
                }
            }
            // b0.b_2.q(completion) runs only when the block suspended; any other value is the
            // block's finished result.
            if (result === COROUTINE_SUSPENDED) {
                b0.b_2.q(completion)
            }
            return result
        }

        // Starts the block as a new coroutine in the scope, according to the start mode.
        @OptIn(InternalCoroutinesApi::class)
        @JvmStatic
        fun launchCoroutine(scope: CoroutineScope, block: Function2<Any?, Any?, Any?>): ge.e1_2 {
            // Merges the scope's context through ge.r_2.a, passing EmptyCoroutineContext because
            // no extra elements are added here.
            val combined: CoroutineContext = ge.r_2.a(scope.coroutineContext, EmptyCoroutineContext, true)
            val dispatcher = Dispatchers.Default
            // Dispatchers.Default is added only when nothing is present under
            // ContinuationInterceptor.Key, so a dispatcher already in the scope wins.
            val coroutineContext: CoroutineContext =
                if (combined !== dispatcher && combined[ContinuationInterceptor.Key] == null) combined.plus(dispatcher) else combined
            // The job is both the receiver and the completion of the block, so the block's final
            // result or failure ends up in job.
            val job = ge.e1_2(coroutineContext, true)
            // CoroutineStart.DEFAULT has ordinal 0, so the first branch is taken: the block is
            // created unintercepted, then intercepted and resumed through the dispatcher with a
            // cancellation check.
            when (CoroutineStart.DEFAULT.ordinal) {
                0 -> {
                    try {
                        val start = (block as suspend Any?.() -> Any?).createCoroutineUnintercepted(job, job)
                        start.intercepted().resumeCancellableWith(Result.success(Unit))
                    } catch (e: Throwable) {
                        // A failure while starting is delivered to job and also rethrown, matching
                        // runWithContext.
                        job.resumeWith(Result.failure(e))
                        throw e
                    }
                }

                1 -> {
                }

                2 -> (block as suspend Any?.() -> Any?).createCoroutineUnintercepted(job, job).intercepted()
                    .resumeWith(Result.success(Unit))

                3 -> {
                    // Runs the block directly in the current thread until its first suspension.
                    val result: Result<Any?> = try {
                        val jobContext = job.b
                        val saved = je.r_2.b(jobContext, null)
                        try {
                            Result.success(block.invoke(job, job))
                        } finally {
                            je.r_2.a(jobContext, saved)
                        }
                    } catch (e: Throwable) {
                        Result.failure(e)
                    }
                    // If the block suspends, job is returned as it is, because the block will
                    // later resume job itself; any other outcome, value or exception, completes
                    // job right away.
                    if (result.getOrNull() === COROUTINE_SUSPENDED) {
                        return job
                    }
                    job.resumeWith(result)
                }

                else -> throw NoWhenBranchMatchedException()
            }
            // On the first branch the block may still be running on the dispatcher when job is
            // returned.
            return job
        }

        @JvmStatic
        fun appendObjectDescription(obj: androidx.lifecycle.m_2?, sb: StringBuilder) {
            val str: String?
            if (obj == null) {
                str = "null"
            } else {
                var simpleName = obj.javaClass.simpleName
                // Anonymous classes have an empty simple name, so the text after the last dot of
                // the full name is used instead, e.g. "a.b.Outer$1" becomes "Outer$1".
                if (simpleName.isEmpty()) {
                    simpleName = obj.javaClass.name
                    var lastIndexOf = simpleName.lastIndexOf('.')
                    if (lastIndexOf > 0) {
                        lastIndexOf++
                        simpleName = simpleName.substring(lastIndexOf)
                    }
                }
                sb.append(simpleName)
                sb.append('{')
                str = Integer.toHexString(System.identityHashCode(obj))
            }
            sb.append(str)
        }

        @JvmStatic
        fun hasAllFlags(flags: Int, mask: Int): Boolean =
            flags and mask == mask


        @JvmStatic
        fun annotationClass(annotation: Annotation): KClass<*> {
            val annotationType = annotation.annotationType()
            return getKClass(annotationType)
        }

        @JvmStatic
        fun toJavaClass(kClass: KClass<*>): Class<*> =
            (kClass as ClassBasedDeclarationContainer).jClass


        @JvmStatic
        fun toWrapperClass(kClass: KClass<*>): Class<*> {
            val jClass = (kClass as ClassBasedDeclarationContainer).jClass
            if (!jClass.isPrimitive) {
                return jClass
            }
            return when (jClass.name) {
                "boolean" -> java.lang.Boolean::class.java
                "char" -> java.lang.Character::class.java
                "byte" -> java.lang.Byte::class.java
                "short" -> java.lang.Short::class.java
                "int" -> Integer::class.java
                "float" -> java.lang.Float::class.java
                "long" -> java.lang.Long::class.java
                "double" -> java.lang.Double::class.java
                "void" -> java.lang.Void::class.java
                else -> jClass
            }
        }

        @JvmStatic
        fun toPrimitiveClass(kClass: KClass<*>): Class<*>? {
            val jClass = (kClass as ClassBasedDeclarationContainer).jClass
            if (jClass.isPrimitive) {
                return jClass
            }
            return when (jClass.name) {
                "java.lang.Boolean" -> java.lang.Boolean.TYPE
                "java.lang.Character" -> Character.TYPE
                "java.lang.Byte" -> java.lang.Byte.TYPE
                "java.lang.Short" -> java.lang.Short.TYPE
                "java.lang.Integer" -> Integer.TYPE
                "java.lang.Float" -> java.lang.Float.TYPE
                "java.lang.Long" -> java.lang.Long.TYPE
                "java.lang.Double" -> java.lang.Double.TYPE
                "java.lang.Void" -> java.lang.Void.TYPE
                else -> null
            }
        }

        @JvmStatic
        fun getKClass(cls: Class<*>): KClass<*> {
            return Reflection.getOrCreateKotlinClass(cls)
        }


        @JvmStatic
        fun collectPackageFragments(
            provider: gc.c0_2,
            fqName: ed.c_2,
            packageFragments: ArrayList<Any?>,
        ) {
            if (provider is gc.e0_2) {
                provider.a(fqName, packageFragments)
            } else {
                packageFragments.addAll(provider.c(fqName))
            }
        }

        @JvmStatic
        fun isEmptyPackage(provider: gc.c0_2, fqName: ed.c_2): Boolean {
            // gc.e0_2 answers through b(fqName) without building the fragment list.
            return if (provider is gc.e0_2) provider.b(fqName) else getPackageFragments(provider, fqName).isEmpty()
        }

        @JvmStatic
        fun getPackageFragments(provider: gc.c0_2, fqName: ed.c_2): ArrayList<Any?> {
            val arrayList = ArrayList<Any?>()
            collectPackageFragments(provider, fqName, arrayList)
            return arrayList
        }

        @JvmStatic
        fun splitPathSegments(path: String): ArrayList<String> {
            val arrayList = ArrayList<String>()
            path.split("/".toRegex()).forEach { segment -> if (segment.isNotEmpty()) arrayList.add(segment) }
            return arrayList
        }

        @JvmStatic
        fun joinPath(segments: List<String>): String {
            if (segments.isEmpty()) return "/"
            val sb = StringBuilder()
            var first = true
            for (segment in segments) {
                if (!first) sb.append("/")
                first = false
                sb.append(segment)
            }
            return sb.toString()
        }


        @JvmStatic
        fun asSimpleType(
            rawType: vd.a0_2
        ): vd.i0_2 {
            // Unwraps through V0 and throws IllegalStateException through error() when the
            // unwrapped value is not a vd.i0_2.
            return (rawType.V0() as? vd.i0_2) ?: error("This is should be simple type: $rawType")
        }

        @JvmStatic
        fun isRawOrFlexible(type: vd.a0_2): Boolean {
            val unwrappedType = type.V0()
            // True when the unwrapped type is a vd.r_2 itself or is a vd.u_2 whose Z0() is a
            // vd.r_2.
            return unwrappedType is vd.r_2 || (unwrappedType as? vd.u_2)?.Z0() is vd.r_2
        }

        @JvmStatic
        fun isNullableType(type: vd.a0_2): Boolean {
            // isNullableType and isNullableClassifier call each other; the recursion stops once
            // the classifier is not a gc.u0_2.
            val typeParameter = type.S0().b()

            val classifierMatches = typeParameter != null && hd.h_2.b(typeParameter) &&
                ld.a_2.g(typeParameter as gc.e_2) != dc.p_2.g
            return classifierMatches || isNullableClassifier(type)
        }

        @JvmStatic
        fun replaceArgsAndAnnotations(
            type: vd.a0_2,
            newArguments: List<vd.c1_2> = type.R0(),
            newAnnotations: hc.h_2 = type.getAnnotations(),
            newTypeParametersConvertedToTypes: List<vd.c1_2> = newArguments,
        ): vd.a0_2 =
            if ((newArguments.isEmpty() || newArguments === type.R0()) && newAnnotations === type.getAnnotations()) {
                type
            } else {
                // For a vd.u_2, both bounds b and c are rebuilt, and c takes
                // newTypeParametersConvertedToTypes, which defaults to newArguments.
                when (val unwrappedType = type.V0()) {
                    is vd.u_2 -> vd.b0_2.c(
                        replaceSimpleTypeArgs(unwrappedType.b, newArguments, newAnnotations),
                        replaceSimpleTypeArgs(unwrappedType.c, newTypeParametersConvertedToTypes, newAnnotations),
                    )

                    is vd.i0_2 -> replaceSimpleTypeArgs(unwrappedType, newArguments, newAnnotations)

                    else -> throw NoWhenBranchMatchedException()
                }
            }

        @JvmStatic
        fun replaceSimpleTypeArgs(
            type: vd.i0_2,
            newArguments: List<vd.c1_2> = type.R0(),
            newAnnotations: hc.h_2 = type.getAnnotations(),
        ): vd.i0_2 =
            if (newArguments.isEmpty() && newAnnotations === type.getAnnotations()) {
                type
            } else if (newArguments.isEmpty()) {
                type.a1_3(newAnnotations)
            } else {
                vd.b0_2.e(newAnnotations, type.S0(), newArguments, type.T0(), null)
            }

        @JvmStatic
        fun isNullableClassifier(type: vd.a0_2): Boolean {
            // Any classifier that is not a gc.u0_2 answers false without recursing.
            val classifier = type.S0().b() as? gc.u0_2 ?: return false
            return isNullableType(androidx.lifecycle.q0_2.p(classifier))
        }


        @JvmField
        val LMS_FROM_XYZ = arrayOf(
            floatArrayOf(0.401288f, 0.650173f, -0.051461f),
            floatArrayOf(-0.250268f, 1.204414f, 0.045854f),
            floatArrayOf(-0.002079f, 0.048952f, 0.953127f),
        )

        @JvmField
        val XYZ_FROM_LMS = arrayOf(
            floatArrayOf(1.8620678f, -1.0112547f, 0.14918678f),
            floatArrayOf(0.38752654f, 0.62144744f, -0.00897398f),
            floatArrayOf(-0.0158415f, -0.03412294f, 1.0499644f),
        )

        @JvmField
        val D65_WHITE_POINT = floatArrayOf(95.047f, 100.0f, 108.883f)

        @JvmField
        val SRGB_TO_XYZ = arrayOf(
            floatArrayOf(0.41233894f, 0.35762063f, 0.18051042f),
            floatArrayOf(0.2126f, 0.7152f, 0.0722f),
            floatArrayOf(0.01932141f, 0.11916382f, 0.9503448f),
        )

        @JvmStatic
        fun srgbChannelToLinear(channelValue: Int): Float {
            // A channel value of 255 gives 1.0, which maps to 100; a value of 10 gives about
            // 0.0392, which is at or below 0.04045, so the linear branch returns about 0.0392 /
            // 12.92 * 100 ≈ 0.30.
            val value = channelValue / 255.0f
            return if (value <= 0.04045f) {
                (value / 12.92f) * 100.0f
            } else {
                ((value + 0.055f) / 1.055f).toDouble().pow(2.4f.toDouble()).toFloat() * 100.0f
            }
        }

        @JvmStatic
        fun getMidGrayLuminance(): Float {
            val midGrayLStar = 50.0
            // (16 + 50) / 116 ≈ 0.5690, and cubing it gives about 0.1842, so the method returns
            // about 18.42.
            val cbrt = ((16.0 + midGrayLStar) / 116.0).pow(3.0)
            return cbrt.toFloat() * 100.0f
        }

        @JvmStatic
        fun mapModeToCode(mode: Int): Int {
            // Only 0, 1 and 1000 are mapped; every other mode, including negatives, gives 0.
            return when (mode) {
                0 -> 1
                1 -> 2
                1000 -> 1001
                else -> 0
            }
        }


        @JvmField
        val DEFAULT = AppUtils()

        @JvmField
        val COORDINATOR_ATTRS =
            intArrayOf(R.attr.keylines, R.attr.statusBarBackground)

        @JvmField
        val LAYOUT_PARAMS_ATTRS = intArrayOf(
            android.R.attr.layout_gravity,
            R.attr.layout_anchor,
            R.attr.layout_anchorGravity,
            R.attr.layout_behavior,
            R.attr.layout_dodgeInsetEdges,
            R.attr.layout_insetEdge,
            R.attr.layout_keyline
        )

        @JvmField
        var flags = BooleanArray(3)

        // Pins the widget's anchors to fixed positions inside the container.
        @JvmStatic
        fun applyConstraints(container: ConstraintWidgetContainer, system: LinearSystem, widget: ConstraintWidget) {
            // Both resolutions start as UNKNOWN, so an axis that fails its check below stays
            // unresolved.
            widget.mHorizontalResolution = ConstraintWidget.UNKNOWN
            widget.mVerticalResolution = ConstraintWidget.UNKNOWN

            // Index 0 of mListDimensionBehaviors is the axis pinned through left and right; a
            // wrap-content container skips it because its width is not yet fixed.
            if (container.mListDimensionBehaviors[0] != DimensionBehaviour.WRAP_CONTENT &&
                widget.mListDimensionBehaviors[0] == DimensionBehaviour.MATCH_PARENT) {
                val left = widget.mLeft.mMargin
                // With container width 400 and margins 16 and 24: left 16, right 376, width 360,
                // raised to the minimum width if that is larger.
                val right =
                    container.width - widget.mRight.mMargin

                val leftAnchor = widget.mLeft
                // createObjectVariable gives each anchor the solverVariable read by the
                // addEquality calls that follow, so it must come first.
                system.createObjectVariable(leftAnchor)
                val rightAnchor = widget.mRight
                system.createObjectVariable(rightAnchor)
                system.addEquality(widget.mLeft.solverVariable, left)
                system.addEquality(widget.mRight.solverVariable, right)

                // The horizontal resolution is set to 2 only after both edges have been pinned.
                widget.mHorizontalResolution = 2
                widget.setHorizontalDimension(left, right)
            }

            if (container.mListDimensionBehaviors[1] != DimensionBehaviour.WRAP_CONTENT &&
                widget.mListDimensionBehaviors[1] == DimensionBehaviour.MATCH_PARENT) {
                val top = widget.mTop.mMargin
                // With container height 800 and margins 8 and 12, this gives top 8 and bottom 788.
                val bottom =
                    container.height - widget.mBottom.mMargin

                val topAnchor = widget.mTop
                system.createObjectVariable(topAnchor)
                val bottomAnchor = widget.mBottom
                system.createObjectVariable(bottomAnchor)
                system.addEquality(widget.mTop.solverVariable, top)
                system.addEquality(widget.mBottom.solverVariable, bottom)

                // The baseline is pinned at top + the baseline distance only when that distance
                // is > 0 or the widget is GONE.
                if (widget.baselineDistance > 0 || widget.visibility == ConstraintWidget.GONE) {
                    val baselineAnchor = widget.mBaseline
                    system.createObjectVariable(baselineAnchor)
                    // With top 8 and a baseline distance of 20, the baseline is pinned at 28.
                    system.addEquality(widget.mBaseline.solverVariable, widget.baselineDistance + top)
                }

                widget.mVerticalResolution = 2
                widget.setVerticalDimension(top, bottom)
            }
        }

        @JvmStatic
        fun assertTrue(condition: Boolean, format: String, vararg args: Any?) {
            if (!condition) {
                // The message is formatted only on failure; a format string that does not match
                // args throws a format exception instead of AssertionError.
                val message = "hardAssert failed: ${java.lang.String.format(format, *args)}"
                throw AssertionError(message)
            }
        }

    }

    override fun zza_2(): Any? {
        j6.p1_2.a
        return d6.ga_2.b.zza().zza()
    }

    @Throws(NoSuchAlgorithmException::class)
    override fun b(algorithm: String, provider: Provider?): Mac =
        if (provider == null) {
            Mac.getInstance(algorithm)
        } else {
            Mac.getInstance(algorithm, provider)
        }

    /**
     * q, k0 and a are empty and have no effect when called.
     */
    override fun q() {
    }

    override fun k0() {
    }

    override fun a(j: w5.j_2) {
    }

    /**
     * The cast throws if value is null or is not an s4.q_2, so R2 is never reached in that case.
     */
    override fun c_5(value: Any?) {
        (value as s4.q_2).R2()
    }

    /**
     * Returns a new rv2 on each call and ignores both arguments.
     */
    override fun e(i: Int, i1: Int) = rv2()
}
