/*
 * An empty class with no fields, methods or behaviour of its own.
 */
package models;

public class RestResp {
}
