/*
 * Declares an interface with no members, so implementing it adds no methods.
 */
package com.ralvovo.phone.call.embedded;

public interface EmptyMarker {
}
