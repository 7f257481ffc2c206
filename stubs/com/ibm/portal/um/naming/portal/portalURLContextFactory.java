/* Stand-in for the portal's JNDI binding: in-memory, for building and testing only. */
package com.ibm.portal.um.naming.portal;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.ObjectFactory;

import com.ibm.portal.um.MemoryPumaHome;

/**
 * The factory of "portal:" URL contexts, found through java.naming.factory.url.pkgs in
 * jndi.properties. Its context looks up one name, "portal:service/usermanagement/Puma", which
 * gives the {@link MemoryPumaHome}; other names throw NameNotFoundException, other operations
 * OperationNotSupportedException.
 */
public class portalURLContextFactory implements ObjectFactory {
	private static final String PUMA_HOME = "portal:service/usermanagement/Puma";

	public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable<?, ?> environment) {
		return Proxy.newProxyInstance(portalURLContextFactory.class.getClassLoader(), new Class<?>[] { Context.class },
			(proxy, method, args) -> {
				if (method.getName().equals("lookup")) {
					if (PUMA_HOME.equals(String.valueOf(args[0]))) {
						return MemoryPumaHome.getInstance();
					}
					throw new NameNotFoundException(String.valueOf(args[0]));
				}
				if (method.getName().equals("close")) {
					return null;
				}
				throw new OperationNotSupportedException(method.getName());
			});
	}
}
