/*
 * Reads the response body as the return type of a reflected method, passing failures to the
 * context's error handler and releasing the connection unless a stream is returned.
 */
package org.jboss.resteasy.client.core.extractors;

import java.io.InputStream;
import java.lang.reflect.Method;

import org.jboss.resteasy.client.core.BaseClientResponse;

public class BodyEntityExtractor implements EntityExtractor
{
   private final Method method;

   public BodyEntityExtractor(Method method)
   {
      this.method = method;
   }

   @Override
   public Object extractEntity(ClientRequestContext context, Object... args)
   {
      BaseClientResponse clientResponse = context.getClientResponse();

      try
      {
         // A failure status goes to the error handler instead of propagating, and reading
         // continues if the handler returns normally.
         clientResponse.checkFailureStatus();
      }
      catch (RuntimeException failure)
      {
         context.getErrorHandler().clientErrorHandling(clientResponse, failure);
      }

      // Starts true so the finally block releases the connection on every exit path except a
      // returned InputStream.
      boolean releaseConnectionAfter = true;

      try
      {
         try
         {
            if (method.getReturnType() == null)
               throw new RuntimeException(
                     "No type information to extract entity with.  You use other getEntity() methods");

            Object object = clientResponse.getEntity(method.getReturnType(), method.getGenericReturnType());
            // a stream is read by the caller, so the connection stays open
            if (object instanceof InputStream) releaseConnectionAfter = false;
            return object;
         }
         catch (RuntimeException failure)
         {
            context.getErrorHandler().clientErrorHandling(clientResponse, failure);
         }
      }
      finally
      {
         if (releaseConnectionAfter) clientResponse.releaseConnection();
      }

      // Reached only when the error handler returns without throwing after a read failure.
      throw new RuntimeException("Should be unreachable");
   }

}
