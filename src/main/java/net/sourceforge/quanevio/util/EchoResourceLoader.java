/*
 * A Velocity resource loader whose resource name is itself the template text. getResourceStream
 * returns the name's bytes as an in-memory stream, with no file or classpath lookup. Configuration
 * is ignored, and the modification checks always report no change.
 */
package net.sourceforge.quanevio.util;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.resource.Resource;
import org.apache.velocity.runtime.resource.loader.ResourceLoader;

/**
 * with this the "message" is used as the resource for the template
 **/
public class EchoResourceLoader extends ResourceLoader {
   public EchoResourceLoader() {
      super();
   }

   public InputStream getResourceStream(String message)
   throws ResourceNotFoundException {
      // getBytes() uses the platform default charset.
      return new ByteArrayInputStream(message.getBytes());
   }

   @Override
   public void init(org.apache.commons.collections.ExtendedProperties configuration) {
   }

   @Override
   public long getLastModified(Resource template) {
      return 0;
   }

   @Override
   public boolean isSourceModified(Resource template) {
      return false;
   }
}
