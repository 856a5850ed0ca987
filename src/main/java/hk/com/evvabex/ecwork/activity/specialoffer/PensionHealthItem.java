/*
 * Declares an empty type with no fields or methods, so it carries no data of its own.
 */
package hk.com.evvabex.ecwork.activity.specialoffer;

public class PensionHealthItem {
}
