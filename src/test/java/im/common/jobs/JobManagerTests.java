/*
 * Tests JobManager scheduling with a rule that keeps two steps of the same group from running
 * together. Each Step logs its start and end into a shared list and may resubmit a follow-up when
 * it finishes. The expected log shows the follow-up taking the finished step's turn ahead of
 * queued jobs, with higher priority going first after that.
 */
package im.common.jobs;

import im.common.Threads;
import im.common.testing.TestBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class JobManagerTests extends TestBase
{
	private static class Step implements JobManager.Job
	{
		final String _group;
		final String _name;
		final int _priority;
		final List<String> _record;
		final JobManager<Step> _manager;
		final Step _next;

		Step(JobManager<Step> manager, List<String> record, String group, String name, int priority, Step next)
		{
			_manager = manager;
			_record = record;
			_group = group;
			_name = name;
			_priority = priority;
			_next = next;
		}

		@Override
		public String id()
		{
			return _name;
		}

		@Override
		public int priority()
		{
			return _priority;
		}

		@Override
		public void run()
		{
			// Logging both ends around a sleep makes any overlap between steps of one group show
			// up in the record.
			_record.add(_name + " start");
			Threads.sleep(50);
			_record.add(_name + " end");
			// Passing this step to resubmit lets its follow-up take the finished step's place in
			// line.
			if(_next != null)
				_manager.resubmit(this, _next);
		}
	}

	@Test
	public void aGroupsStepsRunInTheirSlotAndHigherPriorityGoesFirst()
	{
		JobManager<Step> manager = JobManager.start(5, new JobManager.Compatibility<Step>()
		{
			@Override
			public boolean canRunTogether(Step running, Step candidate)
			{
				return !running._group.equals(candidate._group);
			}
		});
		// Synchronized because steps append from pool threads.
		List<String> record = Collections.synchronizedList(new ArrayList<String>());

		Step second = new Step(manager, record, "p", "a2", 1, null);
		manager.submit(new Step(manager, record, "p", "a1", 1, second));
		manager.submit(new Step(manager, record, "p", "low", 1, null));
		manager.submit(new Step(manager, record, "p", "high", 2, null));
		manager.waitUntilAllDone();

		assertEquals("[a1 start, a1 end, a2 start, a2 end, high start, high end, low start, low end]", record.toString());
	}
}
