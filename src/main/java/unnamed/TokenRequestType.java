/*
 * Kinds of token request: get a token, get one silently, or establish one.
 */
package unnamed;

public enum TokenRequestType
{
  GET_TOKEN, GET_TOKEN_SILENT, ESTABLISH_TOKEN;
}
