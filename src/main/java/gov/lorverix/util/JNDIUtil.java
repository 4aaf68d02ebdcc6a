/*
 * Binds, once per system id, a JNDI reference for the default connection in a file-system naming
 * context rooted at a temporary directory. It creates that directory, deletes older matching
 * directories beside it, and falls back to the directory of a new temp file when creation fails.
 * Both the context environment and the JVM system properties are pointed at that directory. The
 * connection pool is started before the reference is rebound, and the id is recorded in
 * JNDI_CONTEXTS only after the bind succeeds.
 */
package gov.lorverix.util;

import br.com.zenmeren.util.Arquivo;

import gov.lorverix.persistencia.Transacao;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.concurrent.ConcurrentSkipListSet;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.Reference;

import org.apache.log4j.Logger;

public class JNDIUtil {

    /**
     * Holds ids already bound; a failed bind leaves the id out, so the next call tries again.
     */
    public static final ConcurrentSkipListSet<String> JNDI_CONTEXTS = new ConcurrentSkipListSet<String>();

    private final static Logger log = Logger.getLogger(JNDIUtil.class);

    /**
     * Synchronized on the class, so two callers cannot bind the same id at once.
     */
    public static synchronized void bindDatasourceJndi(String systemId) {

        try {

            if (!JNDI_CONTEXTS.contains(systemId)) {
                log.debug("Fazendo bind do JNDI - inicio");

                String dir;
                try {
                    log.debug("Criando diretorio jndi temporario - inicio"); // This step may take a while - see below...
                    final String prefix = "jndi-" + systemId + "-";
                    final File fdir = Arquivo.criarDiretorioTemp(prefix);
                    dir = fdir.toURI().toString();
                    log.debug("Criando diretorio jndi temporario - fim");

                    final File tempDir = fdir.getParentFile();
                    log.debug("Apagando diretorios temporarios antigos - inicio (esta acao pode demorar muito se o diretorio temporario estiver cheio: " + tempDir.getAbsolutePath());
                    log.debug("Caso esta acao demore a ponto de impedir o inicio da aplicacao,");
                    log.debug("va pela linha de comando (DOS) ate o diretorio '" + tempDir.getAbsolutePath() + "'");
                    log.debug("e execute o comando: rd /S Temp");
                    File[] olddirs = tempDir.listFiles(new FileFilter() {
                        @Override
                        public boolean accept(File file) {

                            // Matches siblings with this id's prefix except the new directory,
                            // names such as jndi7x, and temp followed only by digits, so temp and
                            // temp42 match but temp_a does not.
                            return file.isDirectory() && ((file.getName().startsWith(prefix) && !file.equals(fdir))
                                    || file.getName().matches("jndi[0-9].*")
                                    || file.getName().matches("temp[0-9]*"));
                        }
                    });

                    // A directory that fails to delete only logs a warning, so cleanup never stops
                    // the bind.
                    for (File olddir : olddirs) {
                        try {
                            Arquivo.apagarDiretorio(olddir);
                        } catch (Exception e) {
                            log.warn(e.getMessage());
                        }
                    }
                    log.debug("apagando diretorios temporarios antigos - fim");

                } catch (IOException e) {
                    log.warn("Falha ao criar diretorio temporario: " + e.getMessage());

                    // Fallback: the directory holding a fresh temp file becomes the context root;
                    // if neither temp location works the call ends with a RuntimeException.
                    File tempFile = null;
                    try {
                        tempFile = File.createTempFile("tmp_file", null);
                    } catch (IOException e1) {
                        log.warn("Nao pude criar arquivo temporario na pasta temporaria padrao. Tentando na subpasta do motor...", e1);

                        File tempDir = new File(System.getProperty("java.io.tmpdir"));
                        try {
                            Arquivo.garantirExistencia(tempDir, true);
                            tempFile = File.createTempFile("tmp_file", null, tempDir);

                        } catch (IOException e2) {
                            throw new RuntimeException("Nao fui capaz de criar arquivo temporario. Tente usar um usuario administrador para subir a aplicacao/servico, ou garanta a existencia e permissao do diretorio '" + tempDir.getAbsolutePath() + "'");
                        }
                    }

                    dir = tempFile.getParentFile().toURI().toString();

                }

                Hashtable<String, String> env = new Hashtable<String, String>();
                env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.fscontext.RefFSContextFactory");
                env.put(Context.PROVIDER_URL, dir);

                // Also set as system properties, so a plain new InitialContext() elsewhere in the
                // JVM reaches the same directory.
                System.setProperty(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.fscontext.RefFSContextFactory");
                System.setProperty(Context.PROVIDER_URL, dir);

                // The reference names AliasedDataSource as both class and factory, so lookups
                // build it through that factory.
                Reference ref = new Reference("gov.lorverix.persistencia.AliasedDataSource", "gov.lorverix.persistencia.AliasedDataSource", null);

                Context context = new InitialContext(env);

                new Transacao().closeQuietly(); // inicializa o pool de conexoes

                // rebind replaces any existing binding under this name instead of failing.
                context.rebind("jdbc_conexaoPadrao", ref);
                log.debug("Fazendo bind do JNDI - fim");
                JNDI_CONTEXTS.add(systemId);
            }
        } catch (NamingException e) {
            log.error(e.getMessage(), e);
        }
    }

}
