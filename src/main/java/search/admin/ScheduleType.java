package search.admin;

/**
 * Constants used to identify different schedule priorities
 */
public interface ScheduleType 
{
	int NEVER = 0;
	int HOURLY = 1;
	int DAILY = 2;
	int WEEKDAYS = 3;
	int WEEKLY = 4;
	int MONTHLY = 5;
	int YEARLY = 6;
}
