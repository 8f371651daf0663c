/* Stand-in for Blackboard Learn's API (the host cannot be had here): only the members this Building Block calls. */
package blackboard.platform.context;

import javax.servlet.http.HttpServletRequest;

/** Holds the current request's context for the calling thread. */
public class ContextManager {
	private final ThreadLocal<Context> _context = new ThreadLocal<Context>();

	public Context setContext(HttpServletRequest request) {
		Context ctx = new Context(request);
		_context.set(ctx);
		return ctx;
	}

	public Context getContext() {
		return _context.get();
	}

	public void releaseContext() {
		_context.remove();
	}
}
