/*
 * Declares an empty public class with no fields or methods in this package.
 */
package melvotor.games;

public class LBConfigs {
}
