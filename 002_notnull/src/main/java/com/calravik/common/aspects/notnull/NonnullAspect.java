/*
 * Enforces javax.annotation.Nonnull at run time by weaving AspectJ advice into matching method and
 * constructor executions. Each before-advice binds the argument at one fixed position through
 * args() and passes it with that index to checkNotNull. Positions past the fixed ones are found
 * reflectively from the parameter annotations. After-returning advice rejects a null result from
 * methods annotated Nonnull. A failure is logged with its exception and then thrown as a
 * NullPointerException, and the static logger is the only state the advice shares.
 */
package com.calravik.common.aspects.notnull;

import java.lang.annotation.Annotation;

import javax.annotation.Nonnull;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.lang.annotation.AfterReturning;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.reflect.CodeSignature;
import org.aspectj.lang.reflect.ConstructorSignature;
import org.aspectj.lang.reflect.MethodSignature;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The aspect holds no instance fields, so the advice behaves the same however AspectJ instantiates
 * it.
 */
@Aspect
public class NonnullAspect {

    private static final Logger logger = LoggerFactory.getLogger(NonnullAspect.class);

    @Before("execution(* *..*.*(@javax.annotation.Nonnull (*), ..)) && args(value, ..)")
    public void notNull_0(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 0);
    }

    /**
     * A method with several annotated parameters triggers one advice per annotated position, and
     * each advice checks its own argument independently.
     */
    @Before("execution(* *..*.*(*, @javax.annotation.Nonnull (*), ..)) && args(*, value, ..)")
    public void notNull_1(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 1);
    }

    @Before("execution(* *..*.*(*, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, value, ..)")
    public void notNull_2(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 2);
    }

    @Before("execution(* *..*.*(*, *, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, *, value, ..)")
    public void notNull_3(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 3);
    }

    @Before("execution(* *..*.*(*, *, *, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, *, *, value, ..)")
    public void notNull_4(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 4);
    }

    @Before("execution(* *..*.*(*, *, *, *, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, *, *, *, value, ..)")
    public void notNull_5(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 5);
    }

    @Before("execution(* *..*.*(*, *, *, *, *, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, *, *, *, *, value, ..)")
    public void notNull_6(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 6);
    }

    @Before("execution(* *..*.*(*, *, *, *, *, *, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, *, *, *, *, *, value, ..)")
    public void notNull_7(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 7);
    }

    @Before("execution(* *..*.*(*, *, *, *, *, *, *, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, *, *, *, *, *, *, value, ..)")
    public void notNull_8(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 8);
    }

    /**
     * Positions 0 to 9 are handled one advice per index; an annotated parameter at index 10 or
     * later is left to notNull_moreThan9.
     */
    @Before("execution(* *..*.*(*, *, *, *, *, *, *, *, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, *, *, *, *, *, *, *, value, ..)")
    public void notNull_9(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 9);
    }

    // Parameters beyond the explicitly matched positions are checked reflectively.
    @Before("execution(* *..*.*(*, *, *, *, *, *, *, *, *, *, .., @javax.annotation.Nonnull (*), ..))")
    public void notNull_moreThan9(final JoinPoint joinPoint) throws Throwable {
        // The cast to MethodSignature holds because this pointcut only matches method executions,
        // never constructors.
        final MethodSignature methodSignature = (MethodSignature) joinPoint.getSignature();
        final Annotation[][] parameterAnnotations = methodSignature.getMethod().getParameterAnnotations();
        // Only indices from 10 upward are scanned here, because the earlier positions already have
        // dedicated advice. For example, a 12-parameter method with Nonnull on index 11 enters
        // this loop at i = 10 and checks argument 11.
        for (int i = 10; i < parameterAnnotations.length; i++) {
            for (final Annotation annotation : parameterAnnotations[i]) {
                if (annotation instanceof Nonnull) {
                    // getArgs() is indexed in declaration order, so it lines up with the
                    // annotation array by position.
                    checkNotNull(joinPoint, joinPoint.getArgs()[i], i);
                }
            }
        }
    }

    /**
     * Constructor executions get a separate set of advice, because the method pattern above uses a
     * return-type slot that constructors lack.
     */
    @Before("execution(*..*.new(@javax.annotation.Nonnull (*), ..)) && args(value, ..)")
    public void notNull_new_0(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 0);
    }

    @Before("execution(*..*.new(*, @javax.annotation.Nonnull (*), ..)) && args(*, value, ..)")
    public void notNull_new_1(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 1);
    }

    @Before("execution(*..*.new(*, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, value, ..)")
    public void notNull_new_2(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 2);
    }

    @Before("execution(*..*.new(*, *, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, *, value, ..)")
    public void notNull_new_3(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 3);
    }

    @Before("execution(*..*.new(*, *, *, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, *, *, value, ..)")
    public void notNull_new_4(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 4);
    }

    @Before("execution(*..*.new(*, *, *, *, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, *, *, *, value, ..)")
    public void notNull_new_5(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 5);
    }

    @Before("execution(*..*.new(*, *, *, *, *, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, *, *, *, *, value, ..)")
    public void notNull_new_6(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 6);
    }

    @Before("execution(*..*.new(*, *, *, *, *, *, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, *, *, *, *, *, value, ..)")
    public void notNull_new_7(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 7);
    }

    @Before("execution(*..*.new(*, *, *, *, *, *, *, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, *, *, *, *, *, *, value, ..)")
    public void notNull_new_8(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 8);
    }

    @Before("execution(*..*.new(*, *, *, *, *, *, *, *, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, *, *, *, *, *, *, *, value, ..)")
    public void notNull_new_9(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 9);
    }

    /**
     * Constructors are matched explicitly up to index 11, two positions further than methods.
     */
    @Before("execution(*..*.new(*, *, *, *, *, *, *, *, *, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, *, *, *, *, *, *, *, *, value, ..)")
    public void notNull_new_10(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 10);
    }

    @Before("execution(*..*.new(*, *, *, *, *, *, *, *, *, *, *, @javax.annotation.Nonnull (*), ..)) && args(*, *, *, *, *, *, *, *, *, *, *, value, ..)")
    public void notNull_new_11(final JoinPoint joinPoint, final Object value) throws Throwable {
        checkNotNull(joinPoint, value, 11);
    }

    // Parameters beyond the explicitly matched positions are checked reflectively.
    @Before("execution(*..*.new(*, *, *, *, *, *, *, *, *, *, *, *, .., @javax.annotation.Nonnull (*), ..))")
    public void notNull_new_moreThan11(final JoinPoint joinPoint) throws Throwable {
        // The cast holds because this pointcut only matches constructor executions.
        final ConstructorSignature constructorSignature = (ConstructorSignature) joinPoint.getSignature();
        final Annotation[][] parameterAnnotations = constructorSignature.getConstructor().getParameterAnnotations();
        // The scan starts at index 10, so annotated parameters at indices 10 and 11 are reached
        // both here and by their dedicated advice. Each of those checks alone throws on a null
        // argument.
        for (int i = 10; i < parameterAnnotations.length; i++) {
            for (final Annotation annotation : parameterAnnotations[i]) {
                if (annotation instanceof Nonnull) {
                    checkNotNull(joinPoint, joinPoint.getArgs()[i], i);
                }
            }
        }
    }

    /**
     * Runs only when the method returns normally. A null result becomes an exception thrown to the
     * caller instead of the returned value.
     */
    @AfterReturning(pointcut = "execution(@javax.annotation.Nonnull * *..*.*(..))", returning = "value")
    public void notNull_returnValue(final JoinPoint joinPoint, final Object value) throws Throwable {
        // The message carries no parameter name, because the failure belongs to the result and not
        // to an argument.
        if (value == null) {
            final NullPointerException exception = new NullPointerException("method return null");
            logger.error("method return null", exception);
            throw exception;
        }
    }

    /**
     * Shared by every parameter advice. Throwing from before-advice stops the join point, so the
     * annotated method or constructor body never runs with a null argument.
     */
    private void checkNotNull(final JoinPoint joinPoint, final Object value, final int index) {
        if (value == null) {
            // The name is only looked up on the failure path, so calls with valid arguments pay
            // nothing for the signature lookup.
            final String parameterName = getParameterName(joinPoint, index);
            final NullPointerException exception = new NullPointerException(parameterName);
            // The exception is logged before it is thrown, so the stack trace is recorded even if
            // a caller later swallows the exception.
            logger.error(parameterName + " is null", exception);
            throw exception;
        }
    }

    /**
     * Casting to CodeSignature covers both methods and constructors, because both MethodSignature
     * and ConstructorSignature extend it.
     */
    private String getParameterName(final JoinPoint joinPoint, final int index) {
        final CodeSignature codeSignature = (CodeSignature) joinPoint.getSignature();
        // Parameter names come from the woven signature metadata, and the index is the declared
        // position passed in by the advice.
        final String parameterName = codeSignature.getParameterNames()[index];
        // If no name is recorded at that position, the index itself becomes the message. For
        // example, a null at position 2 with no recorded name gives the message "2".
        return parameterName == null ? String.valueOf(index) : parameterName;
    }
}
