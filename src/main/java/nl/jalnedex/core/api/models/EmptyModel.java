/*
 * Declares no fields or methods, so an instance carries no data.
 */
package nl.jalnedex.core.api.models;

public class EmptyModel {
}
