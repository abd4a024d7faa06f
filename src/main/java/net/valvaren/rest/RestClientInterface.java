/*
 * REST client contract where each call takes a path, PUT and POST add JSON text, and each returns
 * the response as a string.
 */
package net.valvaren.rest;

public interface RestClientInterface {
    
    public String get(String path) throws RestClientApiException;
    public String put(String path, String jsonData) throws RestClientApiException;
    public String post(String path, String jsonData) throws RestClientApiException;
    public String delete(String path) throws RestClientApiException;
}
