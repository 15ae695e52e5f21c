package app.concurrent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

/**
 * Executor that coordinates tasks by submitting them to a simple, serial queue.
 */
public class SerialExecutor implements Executor {

  /**
   * Guards tail, so reading the current tail and storing its successor happen as one step for
   * concurrent callers.
   */
  private final Object lock = new Object();

  /** An {@link ExecutorService} to which actual work is delegated. **/
  private final ExecutorService executor;

  /**
   * The most recently submitted task. As new operations are chained off of it, these then become the
   * acting tail.
   */
  private Task tail = Tasks.forResult(null);

  /**
   * Package-private, so only classes in app.concurrent can construct one.
   */
  SerialExecutor(ExecutorService executor) {
    this.executor = executor;
  }

  public ExecutorService getExecutor() {
    return executor;
  }


  /**
   * @param runnable The work to be enqueued for execution.
   * @return The task chained after the previous tail. It runs the {@link Runnable} and then
   * continues with a task whose value is {@code null}.
   */
  public Task enqueue(final Runnable runnable) {
    synchronized (this.lock) {
      this.tail = this.tail.continueWithTask(this.executor,
          ignored -> {
            runnable.run();
            return Tasks.forResult(null);
          }
      );
      return this.tail;
    }
  }

  @Override
  public void execute(Runnable command) {
    // Runs directly on the delegate, outside the tail chain, so commands given here are not
    // ordered against enqueued or submitted work.
    executor.execute(command);
  }

  /**
   * Submits a callable for serial execution after the previous tail.
   * @param operation The work to be enqueued for execution; it returns the task to continue with.
   * @return The task chained after the previous tail, continuing with the task returned by the operation.
   */
  public Task submit(final Callable operation) {
    synchronized (this.lock) {
      this.tail = this.tail.continueWithTask(this.executor,
          ignored -> {
            // The cast fails with ClassCastException if the callable returns anything other than
            // a Task.
            return (Task) operation.call();
          }
      );
      return this.tail;
    }
  }
}
