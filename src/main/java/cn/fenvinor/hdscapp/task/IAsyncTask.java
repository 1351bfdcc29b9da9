/*
 * Contract for one-step background work that takes a single parameter object and returns nothing.
 */
package cn.fenvinor.hdscapp.task;

public interface IAsyncTask<Params> {

    void doInBackground(Params params);
}
