// Stand-in for the application server's work area call boundary: makes each request, forward and
// include a call into another server for the work area service. Part of the stand-in server in
// this package.
package appserver;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * The callee imports the levels of workArea that are open when it is called; when it returns,
 * the levels it began are dropped and the caller's restored.
 */
public class WorkAreaCallFilter implements Filter {
	private WorkArea workArea;

	public WorkAreaCallFilter(WorkArea workArea) {
		this.workArea = workArea;
	}

	public void init(FilterConfig config) {
	}

	public void doFilter(ServletRequest req, ServletResponse resp, FilterChain chain) throws IOException, ServletException {
		int[] caller = workArea.beginCall();
		try {
			chain.doFilter(req, resp);
		} finally {
			workArea.endCall(caller);
		}
	}

	public void destroy() {
	}
}
