package garvoro.task;

import garvoro.ui.exceptions.GarvoRoException;

/**
 * A named unit of work whose execute may fail with GarvoRoException.
 */
public interface TaskStep
{

    public String getName();

    public void execute() throws GarvoRoException;
}
