package app.util

/**
 * One of two values: a [Credentials] (left side) or an [EitherRight] (right side).
 */
sealed class Either<out L, out R> {
    data class Credentials<out L, out R>(val value: L) : Either<L, R>()

    data class EitherRight<out L, out R>(val value: R) : Either<L, R>()

    /**
     * Null on the other side, and also for a Credentials that holds null.
     */
    val left: L?
        get() = (this as? Credentials)?.value

    val right: R?
        get() = (this as? EitherRight)?.value
}

/**
 * Maps each element of a right-side list; a left side is kept as it is, and null stays null.
 */
fun <L, A, B> Either<L, List<A>>?.map(transform: (A) -> B): Either<L, List<B>>? = when (this) {
    // A left side is rebuilt rather than cast, because its right type changes from List<A> to
    // List<B>.
    null -> null
    is Either.Credentials -> Either.Credentials(value)
    is Either.EitherRight -> Either.EitherRight(value.map(transform))
}

/**
 * The left list as it is, or the right list mapped element by element; [default] for a null
 * Either.
 */
fun <A, B> Either<List<B>, List<A>>?.mapToList(default: List<B>?, transform: (A) -> B): List<B>? = when (this) {
    null -> default
    is Either.Credentials -> value
    is Either.EitherRight -> value.map(transform)
}
