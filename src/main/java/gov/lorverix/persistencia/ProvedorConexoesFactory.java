package gov.lorverix.persistencia;

import gov.lorverix.persistencia.ProvedorConexoes.PARAMETRO;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Fabrica de Provedores de conexoes.
 */
class ProvedorConexoesFactory {
  
  private static final Class<DbcpPoolConexoes> DEFAULT_PROVEDOR_CONEXOES = DbcpPoolConexoes.class;

  /**
   * Obtem uma implementacao de provedor de conexoes a partir dos parametros informados.
   * @param params parametros de inicializacao do provedor de conexoes.
   * @return o provedor de conexoes criado e inicializado.
   */
  public static ProvedorConexoes getProvedorConexoes(Map<PARAMETRO, String> params) {
    // Only a null or empty value selects DbcpPoolConexoes. Any other value is trimmed and loaded
    // by name.
    String className = params.get(PARAMETRO.IMPLEMENTACAO);
    try {
      Class<?> classe = null;
      if(StringUtils.isEmpty(className))
        classe = DEFAULT_PROVEDOR_CONEXOES;
      else {
        className = className.trim();
        classe = Class.forName(className);
      }
      // The class needs an accessible no-argument constructor. A class not implementing
      // ProvedorConexoes fails the cast with ClassCastException, which passes through unwrapped.
      ProvedorConexoes provedor = (ProvedorConexoes) classe.newInstance();
      provedor.inicializar(params);
      return provedor;
    } catch(RuntimeException e) {
      throw e;
    } catch(Exception e) {
      throw new RuntimeException("Erro ao instanciar classe '" + className + "'", e);
    }
  }

  /**
   * Obtem um provedor de conexoes do tipo JNDI. Ainda nao implementado.
   */
  public static ProvedorConexoes getProvedorConexoesJndi(String nome) {
    throw new RuntimeException("Nao implementado");
  } 
}
