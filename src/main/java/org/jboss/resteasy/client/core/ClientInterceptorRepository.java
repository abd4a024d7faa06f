/*
 * Registry for client interceptors, where registerInterceptor takes a provider object and three
 * getters expose separate lists for execution, body-writing and body-reading interceptors.
 */
package org.jboss.resteasy.client.core;

import java.util.LinkedList;

import org.jboss.resteasy.spi.interception.ClientExecutionInterceptor;
import org.jboss.resteasy.spi.interception.MessageBodyReaderInterceptor;
import org.jboss.resteasy.spi.interception.MessageBodyWriterInterceptor;

public interface ClientInterceptorRepository
{
   void registerInterceptor(Object provider);

   LinkedList<ClientExecutionInterceptor> getExecutionInterceptorList();

   LinkedList<MessageBodyWriterInterceptor> getWriterInterceptorList();

   LinkedList<MessageBodyReaderInterceptor> getReaderInterceptorList();

}
