/*
 * The two portal families the route service finds routes for.
 */
package io.github.ellerix.dimension;

public enum PortalType {
	NETHER,
	END
}
