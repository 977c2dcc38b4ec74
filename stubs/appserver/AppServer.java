// Stand-in for the application server: runs embedded Jetty 9.4, serves src/main/webapp at "/",
// binds the work area service in Jetty's JNDI and hands each request, forward and include to
// WorkAreaCallFilter.
package appserver;

import java.util.EnumSet;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.servlet.DispatcherType;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.webapp.WebAppContext;

public class AppServer {
	/**
	 * Starts the server on the port given by the system property "port" (default 9080, 0 for a
	 * free one).
	 */
	public static Server start() throws Exception {
		String webapp = "src/main/webapp";
		WorkArea userWorkArea = new WorkArea(false);
		WorkAreaPartitions manager = new WorkAreaPartitions(webapp + "/WEB-INF/workarea-partitions.properties");

		Context websphere = ((Context) new InitialContext().lookup("java:comp")).createSubcontext("websphere");
		websphere.bind("UserWorkArea", userWorkArea);
		websphere.bind("WorkAreaPartitionManager", manager);

		WebAppContext context = new WebAppContext(webapp, "/");
		// The servlets run in this class loader, so their java:comp is the one bound above.
		context.setClassLoader(AppServer.class.getClassLoader());
		EnumSet<DispatcherType> calls = EnumSet.of(DispatcherType.REQUEST, DispatcherType.FORWARD, DispatcherType.INCLUDE);
		context.addFilter(new FilterHolder(new WorkAreaCallFilter(userWorkArea)), "/*", calls);
		for (WorkArea partition : manager.getPartitions()) {
			context.addFilter(new FilterHolder(new WorkAreaCallFilter(partition)), "/*", calls);
		}

		Server server = new Server(Integer.getInteger("port", 9080));
		server.setHandler(context);
		server.start();
		return server;
	}

	public static void main(String[] args) throws Exception {
		Server server = start();
		System.out.println("Serving http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/servlet/com.ibm.websphere.workarea.fvt.servlets.WorkAreaFvtServlet1");
		server.join();
	}
}
