// Stand-in for the vendor's secure password keyboard library, written from its callers in this project.
package apmp.cn.evvinia.passguard;

/**
 * An action the password field runs when its keyboard shows or hides.
 */
public interface a_2 {

	void a();
}
