/*
 * Empty interface that only extends common.Component, adding no members of its own.
 */
package api.base;

public interface BaseContract extends common.Component {
}
