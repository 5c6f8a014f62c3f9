/*
 * A single worker thread takes tasks in priority order and runs them one at a time, showing a
 * status message while a task that describes itself runs. The loop goes on only while its thread
 * is still worker, so an old thread stops at its next check.
 */
package unnamed;

import java.util.Vector;

public final class TaskQueue implements Runnable
{
	public Vector queue = new Vector();
	public Task   current;
	public Thread worker;

	public final void run()
	{
		Thread me = Thread.currentThread();
		StatusQueue statusQueue = StatusQueue.getInstance();
		try
		{
			while( ( me == worker ) )
			{
				StatusMessage busyMessage = null;
				Task task;
				// A busy message exists only for tasks that describe themselves, and it is removed
				// after the run.
				if( ( task = take() ).describe() != null )
					statusQueue.enqueue( busyMessage = new StatusMessage( task.describe(), 1 ) );
				task.run();
				if( busyMessage != null )
					statusQueue.remove( busyMessage );
			}
		}
		catch( InterruptedException e )
		{
		}
	}

	public final void startWorker()
	{
		if( ( worker == null ) || !worker.isAlive() )
		{
			worker = new Thread( this );
			worker.start();
		}
	}

	public final synchronized void enqueue( Task task )
	{
		while( queue.removeElement( task ) );
		int j = queue.size();
		int i;
		// Any earlier copy is removed first, and the task goes before the first task of equal or
		// lower priority: with [5, 3, 1], a priority 3 task lands at index 1.
		for( i = 0; i < j && task.compareTo( queue.elementAt( i ) ) < 0; ++i );
		queue.insertElementAt( task, i );
		notifyAll();
	}

	public final synchronized Task take() throws InterruptedException
	{
		current = null;
		for( ; queue.isEmpty(); wait() );
		current = (Task)queue.firstElement();
		queue.removeElementAt( 0 );
		return current;
	}
}
