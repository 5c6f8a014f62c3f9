/*
 * Runs a task's execute between begin and end, then calls finish. It records an
 * InterruptedException in interrupted and any other Exception in error instead of letting it out
 * of run. The zero-length sleeps are points where an interruption can surface between steps.
 */
package unnamed;

public abstract class Task implements Runnable, Orderable
{
	public boolean interrupted = false;
	public final int priority;
	public Exception error;

	public Task( int priority )
	{
		this.priority = priority;
	}

	/**
	 * Template method.
	 * All tasks follow this outline during execution.
	 */
	public final void run()
	{
		try
		{
			begin();
			Thread.sleep( 0L );
			execute();
			Thread.sleep( 0L );
		}
		catch( InterruptedException ie )
		{
			interrupted = true;
		}
		catch( Exception e )
		{
			error = e;
		}
		finally
		{
			end();
			finish();
		}
	}

	public abstract void execute() throws Exception;

	public final int compareTo( Object o )
	{
		// Priorities 5 and 2 give 3, and a non-Task compares as 1; TaskQueue keeps higher values
		// first.
		return ( o instanceof Task ) ? ( priority - ( (Task)o ).priority ) : 1;
	}

	public final synchronized void begin()
	{
		Thread.currentThread();
		interrupted = false;
		error = null;
		notifyAll();
	}

	public final synchronized void end()
	{
		try
		{
			Thread.sleep( 0L );
		}
		catch( InterruptedException ie )
		{
			interrupted = true;
			System.out.println( "Phew... really bad timing for interruption!" );
		}
		notifyAll();
	}

	public void finish()
	{
		if( interrupted )
			return;
		if( error != null )
			return;
	}

	public String describe()
	{
		return null;
	}
}
