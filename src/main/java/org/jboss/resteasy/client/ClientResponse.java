/*
 * Abstract client-side response built on the JAX-RS Response, adding typed entity reads, header
 * and link access, status, attributes and connection control.
 */
package org.jboss.resteasy.client;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.spi.Link;
import org.jboss.resteasy.spi.LinkHeader;
import org.jboss.resteasy.util.GenericType;

/**
 * Client-side ServerResponse.
 */
public abstract class ClientResponse<T> extends Response
{
   @Override
   public abstract T getEntity();

   /**
    * Reads the body as the given class; T2 is separate from the class parameter T.
    */
   public abstract <T2> T2 getEntity(Class<T2> expectedReturnType);

   public abstract <T2> T2 getEntity(Class<T2> expectedReturnType, Type genericType);

   public abstract <T2> T2 getEntity(Class<T2> expectedReturnType, Type genericType, Annotation[] annotations);

   /**
    * GenericType carries type arguments, such as a list's element type, that a Class object
    * cannot.
    */
   public abstract <T2> T2 getEntity(GenericType<T2> expectedReturnType);

   public abstract <T2> T2 getEntity(GenericType<T2> expectedReturnType, Annotation[] annotations);

   public abstract MultivaluedMap<String, String> getHeaders();

   public abstract Link getHeaderAsLink(String name);

   public abstract Link getLocation();

   /**
    * Parsed Link: headers
    */
   public abstract LinkHeader getLinkHeader();

   public abstract Status getResponseStatus();

   /**
    * A Map of response attributes.
    */
   public abstract Map<String, Object> getAttributes();

   public abstract void resetStream();

   /**
    * BodyEntityExtractor calls this after reading an entity, except when the entity is an
    * InputStream.
    */
   public abstract void releaseConnection();

}
