/*
 * Declares an empty final class with no members, usable only as a type.
 */
package ru.alrero.plnb;

public final class PlnbApp_ComponentTreeDeps {
}
