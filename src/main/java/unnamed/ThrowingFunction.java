package unnamed;

/**
 * A functional interface (callback) that transforms a value of type {@code T} to a value of type {@code R}.
 *
 * @param <T> the first value type
 * @param <R> the result value type
 */
public interface ThrowingFunction<T, R> {

    /**
     * @param t the first value
     * @return the result value
     */
    R apply(T t) throws Exception;
}
