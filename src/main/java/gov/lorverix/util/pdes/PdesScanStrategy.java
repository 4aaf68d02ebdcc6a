/*
 * Contract for a repeatable file scan. newScan fills the sequence from a base directory, after
 * which hasNext and next yield each file paired with an Integer.
 */
package gov.lorverix.util.pdes;

import java.io.File;
import java.util.Iterator;

import org.apache.commons.lang3.tuple.Pair;

public interface PdesScanStrategy extends Iterator<Pair<File, Integer>>, Iterable<Pair<File, Integer>> {

	public void newScan(File baseDir);
	
	@Override
	public boolean hasNext();

	@Override
	public Pair<File, Integer> next();
	
	public void lastIgnored();

}
